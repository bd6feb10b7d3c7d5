// Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare), which no registry serves.
// It keeps what the caller sets and, on show(), hands the text, link and local image to the system share chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String site;
    private String siteUrl;
    private String text;
    private String imageUrl;
    private String imagePath;
    private String url;
    private boolean ssoDisabled;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only title, text, url (else titleUrl) and imagePath reach the share intent; site, siteUrl,
     * imageUrl and the SSO flag are stored but never read, whereas ShareSDK uses them for the
     * platforms it shares to, and uses imageUrl to share a network image.
     */
    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        if (text != null && text.length() > 0) {
            body.append(text);
        }
        String link = url != null && url.length() > 0 ? url : titleUrl;
        if (link != null && link.length() > 0) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (imagePath != null && imagePath.length() > 0) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
