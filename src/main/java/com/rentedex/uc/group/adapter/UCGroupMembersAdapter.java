/*
 * Binds a list of RecentContacts to grid cells on a group-member screen, where each entry's
 * msgType picks one of three cell kinds: an add button, a subtract button, or a member tile with
 * name and avatar. Cells are recycled through a ViewHolder kept as the view's tag, so every bind
 * must reset visibility and click handlers. The per-entry flag drives delete mode: when set, the
 * add and subtract buttons turn invisible and member tiles show a delete mark. User actions go
 * back through the GroupEditListener given at construction: add, delete by position, and toggling
 * delete mode.
 */
package com.rentedex.uc.group.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.common.StringUtils;

import java.util.List;

/**
 * 群聊创建的页面的，群成员的界面处理
 *
 */
public class UCGroupMembersAdapter extends BaseAdapter {
    private AppContext app;
    private BaseActivity context;
    private List<RecentContacts> contacts;
    private LayoutInflater inflater;


    public static final String FLAG_ADD = "add";
    public static final String FLAG_SUBTRACT = "subtract";
    private GroupEditListener listener;

    /**
     * Leaves the edit listener null; of the handlers set in getView, only the long-click on a
     * member icon checks for that before calling back.
     */
    public UCGroupMembersAdapter(BaseActivity context, List<RecentContacts> contacts) {
        this.context = context;
        this.contacts = contacts;
        app = (AppContext) context.getApplication();
        inflater = LayoutInflater.from(context);

    }

    public UCGroupMembersAdapter(BaseActivity context, List<RecentContacts> contacts, GroupEditListener groupEditListener) {
        this.context = context;
        this.contacts = contacts;
        app = (AppContext) context.getApplication();
        inflater = LayoutInflater.from(context);
        this.listener = groupEditListener;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it shifts whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.uc_view_group_grid_item, null);
            holder.text = (TextView) view.findViewById(R.id.tv_name);

            holder.image = (ImageView) view.findViewById(R.id.iv_user_icon);
            holder.item = view.findViewById(R.id.uc_group_item);
            holder.add = view.findViewById(R.id.uc_group_item_add);
            holder.subtract = view.findViewById(R.id.uc_group_item_subtract);
            holder.noContent = view.findViewById(R.id.tv_no_content);
            // Storing the holder as the tag lets a recycled view skip the findViewById lookups on
            // later binds.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final RecentContacts recent = contacts.get(position);
        final int location = position;
        // An entry whose msgType is "add" is a placeholder for the add button rather than a real
        // member.
        if (FLAG_ADD.equals(recent.getMsgType())) {
            //设置加号的处理事件
            holder.item.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the cell's space in the grid while delete mode
            // hides the button.
            holder.add.setVisibility(recent.flag ? View.INVISIBLE : View.VISIBLE);
            holder.noContent.setVisibility(View.INVISIBLE);
            holder.subtract.setVisibility(View.GONE);

            // A new handler is set on every bind because a recycled view may still carry one from
            // an earlier binding.
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.add();
                }
            });
        } else if (FLAG_SUBTRACT.equals(recent.getMsgType())) {
            //设置减号的处理事件
            holder.item.setVisibility(View.GONE);
            holder.add.setVisibility(View.GONE);
            holder.subtract.setVisibility(recent.flag ? View.INVISIBLE : View.VISIBLE);
            holder.noContent.setVisibility(View.INVISIBLE);

            holder.subtract.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    listener.toggleShowDelete();
                }
            });
        } else {
            // Member tiles hide all three button states, since a recycled view may last have shown
            // an add or subtract cell.
            holder.item.setVisibility(View.VISIBLE);
            holder.add.setVisibility(View.GONE);
            holder.noContent.setVisibility(View.GONE);
            holder.subtract.setVisibility(View.GONE);

            final String jid = recent.getBare();
            // Tagging the icon with the contact's jid records which contact the view currently
            // shows, for the delete handler below.
            holder.image.setTag(jid);
            // The delete mark is looked up on each bind rather than being kept in the holder.
            ImageView deleteView = (ImageView) view.findViewById(R.id.delete_markView);
            deleteView.setVisibility(recent.flag ? View.VISIBLE : View.GONE);
            final ViewHolder holderCopy = holder;
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click only deletes if the icon still shows the jid this handler
                    // captured; for a view rebound from contact A to contact B, a handler bound
                    // for A would see B's tag and do nothing.
                    if (jid.equals((String) holderCopy.image.getTag())) {
                        listener.delete(location);
                    }
                }
            });

            String name = recent.getName();
            String memberId = recent.getMemberid();

            holder.text.setText(name);
            // With no member id, a fixed drawable is shown instead of loading the avatar from
            // filePath.
            if (StringUtils.isEmpty(memberId)) {
                holder.image.setImageResource(R.drawable.uc_ic_staff_leave);
            } else {

                PicassoUtils.loadWithSession_Rel_path_UC(context, recent.filePath, holder.image);

            }
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.toggleShowDelete();
                    }
                    // Returning true consumes the long press so no ordinary click follows it.
                    return true;
                }
            });
        }
        return view;
    }


    static class ViewHolder {
        public ImageView image;
        public TextView text;
        public View item;
        public View add;
        public View subtract;
        private View noContent;
    }

    /**
     * Callbacks for the grid's edit actions; delete receives the adapter position of the tapped
     * member.
     */
    public interface GroupEditListener {
        public void add();

        public void delete(int location);

        public void toggleShowDelete();

    }
}
