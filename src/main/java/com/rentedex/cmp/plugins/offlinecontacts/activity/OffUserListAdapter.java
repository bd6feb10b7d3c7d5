/*
 * Binds a Realm collection of offline contacts to list rows showing avatar, name and post. Row
 * views are reused through a ViewHolder. When isShowS is set, a group title is shown on the first
 * row of each nameFpell group, and divider lines change at each group's end. Otherwise every row
 * gets the same divider. A static helper tells whether a string holds a character in the range
 * 4E00–9FA5.
 */
package com.rentedex.cmp.plugins.offlinecontacts.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OffUserListAdapter extends RealmBaseAdapter<OffUserRealmObj> implements
        ListAdapter {
    private Context context;
    private String serverUrl;
    /**
     * ContactFragment passes true for the main list and false for search results.
     */
    boolean isShowS = false;

    public OffUserListAdapter(@NonNull Context context, @Nullable OrderedRealmCollection data, boolean fShowS) {
        super(data);
        this.context = context;
        isShowS = fShowS;
        // The server address is read once, and every avatar address in this adapter is built from
        // it.
        serverUrl = ServerInfoManager.getServerInfo().getServerurl();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item, parent,
                    false);
            holder.llGroup = view.findViewById(R.id.ll_contact_item_title);
            holder.groupTitle = (TextView) view.findViewById(R.id.group_title);
            holder.imgHander = (ImageView) view
                    .findViewById(R.id.img_contact_header);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.postion = (TextView) view.findViewById(R.id.position);
            holder.tvLine1 = (TextView) view.findViewById(R.id.tv_contact_item_line_1);
            holder.tvLine2 = (TextView) view.findViewById(R.id.tv_contact_item_line_2);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // adapterData is the collection held by RealmBaseAdapter.
        OffUserRealmObj member = adapterData.get(position);

        //设置头像
        String handlerUrl = serverUrl + "/rentedex/rest/orgMember/avatar/"
                + member.getId() + "?maxWidth=100";
        // The avatar is requested with width capped at 100 through the session-aware loader.
        PicassoUtils.loadWithSession(context, handlerUrl, holder.imgHander);

        String name = member.getName();

        holder.name.setText(name);
        holder.postion.setText(member.getPostName());

        boolean isShowTitle = false;
        String cS = member.getNameFpell();
        // A title shows on the first row, or when the group key differs from the previous row's.
        // Example: keys A, A, B give titles on rows 0 and 2.
        if (position == 0) {
            isShowTitle = true;
        } else {
            String bS = adapterData.get(position-1).getNameFpell();
            if(!cS.equals(bS)){
                isShowTitle = true;
            }
        }

        if (isShowTitle && isShowS) {
            holder.llGroup.setVisibility(View.VISIBLE);
            String firstLetter = member.getNameFpell();
            // "ZZ" is the stored key for the "#" group.
            if(firstLetter.equals("ZZ")){
                holder.groupTitle.setText("#");
            }else {
                holder.groupTitle.setText(firstLetter);
            }
        } else{
            holder.llGroup.setVisibility(View.GONE);
        }

        if(position == adapterData.size()-1){
            holder.tvLine2.setVisibility(View.VISIBLE);
            holder.tvLine1.setVisibility(View.INVISIBLE);
        } else {
            String nF = adapterData.get(position + 1).getNameFpell();
            if(!nF.equals(cS)){
                holder.tvLine1.setVisibility(View.INVISIBLE);
            }else{
                holder.tvLine2.setVisibility(View.INVISIBLE);
                holder.tvLine1.setVisibility(View.VISIBLE);
            }
        }

        if(!isShowS){
            holder.tvLine2.setVisibility(View.VISIBLE);
            holder.tvLine1.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    static class ViewHolder {
        View llGroup;
        TextView groupTitle;
        ImageView imgHander;
        TextView name;
        TextView postion;
        TextView tvLine1;
        TextView tvLine2;
    }

    public static boolean isContainChinese(String str) {

        // find() succeeds on the first match, so a single character in the range is enough to
        // return true.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }
}
