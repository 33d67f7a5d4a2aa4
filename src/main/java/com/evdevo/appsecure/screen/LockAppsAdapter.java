/*
 * List adapter with one row per AppInfo: a label in a font loaded from assets, the app icon when
 * there is one, and a lock icon shown only for selected apps. setListItems must be called before
 * the ListView asks for rows, because getCount reads the list directly. Rows are recycled through
 * an AppViewHolder stored as the view tag.
 */
package com.evdevo.appsecure.screen;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevo.appsecure.R;
import com.evdevo.appsecure.helper.AppInfo;

import java.util.List;

public class LockAppsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<AppInfo> mApps;
    private Typeface mTypeFaceHint;


    public LockAppsAdapter(Context context) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        // The font is loaded from assets once per adapter and then set on every row title.
        mTypeFaceHint = Typeface.createFromAsset(context.getAssets(), "Nunito-Light.ttf");
    }

    /**
     * The number of items in the list is the number of apps.
     *
     */
    public int getCount() {
        // Reads the list without a null check, so setListItems has to come first.
        return mApps.size();
    }

    /**
     * Returns the app at the given position.
     *
     */
    public Object getItem(int position) {
        return mApps.get(position);
    }

    /**
     * Use the list position as the id.
     *
     */
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list order changes.
        return position;
    }

    /**
     * Make a view to hold each row.
     *
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        AppViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to reinflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lock, null);
            holder = new AppViewHolder();
            // Creates a ViewHolder and store references to the children
            // views
            // we want to bind data to.
            holder.mTitle = (TextView) convertView.findViewById(R.id.apptitle);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.appicon);
            holder.mLock = (ImageView) convertView.findViewById(R.id.lockicon);

            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }


        // Bind the data efficiently with the holder.
        AppInfo app = mApps.get(position);
        holder.setTitle(app.getmLabel());
        holder.mTitle.setTypeface(mTypeFaceHint);
        // The icon is replaced only when the app has one.
        if (app.getmIcon() != null) {
            holder.setIcon(app.getmIcon());
        }
        // Set both ways so a recycled row never keeps the previous row's lock state.
        if (app.IsSelected())
            holder.mLock.setVisibility(ImageView.VISIBLE);
        else
            holder.mLock.setVisibility(ImageView.GONE);


        return convertView;
    }

    /**
     * Caches the three child views of a row, so getView looks them up only when it inflates a new
     * row.
     */
    public class AppViewHolder {
        private TextView mTitle;
        private ImageView mIcon;
        private ImageView mLock;
        public AppViewHolder() {
        }

        /**
         * Does nothing when the layout had no title view.
         */
        public void setTitle(String title) {
            if (mTitle != null)
                mTitle.setText(title);
        }

        public void setIcon(Drawable img) {
            if (img != null && mIcon != null)
                mIcon.setImageDrawable(img);
        }


    }

    public void setListItems(List<AppInfo> list) {
        // Stores the given list reference and doesn't notify the ListView.
        mApps = list;
    }
}
