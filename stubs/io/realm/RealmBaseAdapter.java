// Stand-in for Realm's Android adapter (io.realm.RealmBaseAdapter); Realm's native engine doesn't
// load on the JVM. A ListView adapter over an ordered Realm collection that redraws when live
// results change.
package io.realm;

import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {

    protected OrderedRealmCollection<T> adapterData;

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        this.adapterData = data;
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(new RealmChangeListener<RealmResults<T>>() {
                @Override
                public void onChange(RealmResults<T> element) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData == null ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
