/*
 * Routes navigation-bar commands sent as broadcasts to a NavBarLinserer set by the host. Each
 * intent must carry C_sShowNavBroadReciever_Action, and its type extra selects the command. Some
 * commands read further extras: hideIds for show, appID for badge and default index, show for
 * badge, and color for adding the mask. Commands that arrive while no listener is set, or that
 * have an unrecognised type, do nothing.
 */
package com.rentedex.cmp.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShowNavBroadReciever extends BroadcastReceiver {
    /**
     * The action that all these broadcasts share; the type extra below tells the commands apart.
     */
    public static final String C_sShowNavBroadReciever_Action = "CMP.ShowNavBroadReciever";
    public static final String C_sShowNavBroadReciever_Type = "type";
    public static final String C_sShowNavBroadReciever_AppID = "appID";
    public static final String C_sShowNavBroadReciever_Show = "show";
    public static final String C_sShowNavBroadReciever_Color = "color";
    /**
     * Read only by the show command and passed to showButtonNavBar as one string, unparsed.
     */
    public static final String C_sShowNavBroadReciever_HideIDS = "hideIds";




    /**
     * Values of the type extra, one per command, each compared by equals in onReceive.
     */
    public static final String C_sShowNavBroadReciever_Type_Show = "CMP.ShowNavBroadReciever_show";
    public static String C_sShowNavBroadReciever_Type_DefaulIndex = "CMP.ShowNavBroadReciever_setDefaultIndex";
    public static String C_sShowNavBroadReciever_Type_Badge = "CMP.ShowNavBroadReciever_setBadge";
    public static String C_sShowNavBroadReciever_Type_AddMask = "CMP.ShowNavBroadReciever_addMask";
    public static String C_sShowNavBroadReciever_Type_RemoveMask = "CMP.ShowNavBroadReciever_removeMask";
    public static String C_sShowNavBroadReciever_Type_ShowStart = "CMP.ShowNavBroadReciever_showStart";
    public static String C_sShowNavBroadReciever_Type_LoadPic = "CMP.ShowNavBroadReciever_loadPic";
    public static final String C_sShowNavBroadReciever_Type_CloseStart = "CMP.ShowNavBroadReciever_closeStart";


    private NavBarLinserer navBarLinserer = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each type is compared by calling equals on the constant, so a missing type extra (null)
        // matches no branch.
        if (C_sShowNavBroadReciever_Action.equals(action)) {
            String type = intent.getStringExtra(C_sShowNavBroadReciever_Type);
            if (C_sShowNavBroadReciever_Type_Show.equals(type)) {
                // Each branch checks the listener itself, so extras are read only when there is
                // someone to call.
                if(navBarLinserer!=null) {
                    String hideIds = intent.getStringExtra(C_sShowNavBroadReciever_HideIDS);
                    navBarLinserer.showButtonNavBar(hideIds);
                }
            } else if (C_sShowNavBroadReciever_Type_Badge.equals(type)) {
                if(navBarLinserer!=null) {
                    String appid = intent.getStringExtra(C_sShowNavBroadReciever_AppID);
                    // Badge visibility defaults to false when the show extra is missing, so a
                    // badge command without it asks for the badge to be hidden.
                    boolean show = intent.getBooleanExtra(C_sShowNavBroadReciever_Show, false);
                    navBarLinserer.setBadge(appid, show);
                }
            } else if (C_sShowNavBroadReciever_Type_DefaulIndex.equals(type)) {
                if(navBarLinserer!=null) {
                    String appid = intent.getStringExtra(C_sShowNavBroadReciever_AppID);
                    navBarLinserer.setDefaultIndex(appid);
                }
            } else if (C_sShowNavBroadReciever_Type_AddMask.equals(type)) {
                if(navBarLinserer!=null) {
                    String color = intent.getStringExtra(C_sShowNavBroadReciever_Color);
                    navBarLinserer.addMask(color);
                }
            } else if (C_sShowNavBroadReciever_Type_RemoveMask.equals(type)) {
                // Removing the mask and showing, closing or loading the start screen carry no
                // extras; only the type selects them.
                if(navBarLinserer!=null) {
                    navBarLinserer.removeMask();
                }
            } else if (C_sShowNavBroadReciever_Type_ShowStart.equals(type)) {
                if(navBarLinserer!=null) {
                    navBarLinserer.showStart();
                }
            } else if (C_sShowNavBroadReciever_Type_CloseStart.equals(type)) {
                if(navBarLinserer!=null) {
                    navBarLinserer.closeStart();
                }
            }else if(C_sShowNavBroadReciever_Type_LoadPic.equals(type)){
                if(navBarLinserer!=null) {
                   navBarLinserer.loadStartPic();
                }
            }
        }
    }

    public NavBarLinserer getNavBarLinserer() {
        return navBarLinserer;
    }

    /**
     * May be replaced or set to null at any time; with a null listener, onReceive ignores every
     * command.
     */
    public void setNavBarLinserer(NavBarLinserer navBarLinserer) {
        this.navBarLinserer = navBarLinserer;
    }

    /**
     * Callbacks that receive the commands, with their extras already read out of the intent.
     */
    public interface NavBarLinserer {
        void setBadge(String appID, boolean show);

        void closeButtonNavBar();

        void showButtonNavBar(String hideIds);

        void setDefaultIndex(String appID);

        void addMask(String color);

        void removeMask();

        void showStart();

        void closeStart();

        void loadStartPic();
    }
}
