/*
 * Feeds a grid of home-page department tiles, each with a big title, a small title and a picture
 * loaded through the shared image loader. Cells reuse their views through a Holder kept on the
 * view's tag.
 */
package com.ralroren.babamaipatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.HomeDapartmentsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HomeDapartmentsInfo> list;
    private DisplayImageOptions option1;
    private ImageLoaderUtils.AnimateFirstDisplayListener animateFirstDisplayListener;

    public HomeGridViewAdapter(Context context, List<HomeDapartmentsInfo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.u_img_1, R.drawable.u_img_1);
        animateFirstDisplayListener = new ImageLoaderUtils.AnimateFirstDisplayListener();
    }

    @Override
    public int getCount() {
        // Always reports an even number of tiles: an odd list drops its last entry, e.g. 7 entries
        // give 6 cells.
        return list.size()%2 == 0?list.size():list.size()-1;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Views are looked up once, when a cell is first inflated; recycled cells get their Holder
        // back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.home_gridview_item, null);
            holder.departmentsName = (TextView) convertView.findViewById(R.id.gridview_item_name);
            holder.departmentsDescription = (TextView) convertView.findViewById(R.id.gridview_item_description);
            holder.img = (ImageView) convertView.findViewById(R.id.gridview_item_img);
            holder.bottomline = convertView.findViewById(R.id.gridview_item_bottom_line);
            holder.topline = convertView.findViewById(R.id.gridview_item_top_line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Tiles in the first half of the list, by list.size()/2, hide their bottom line. For
        // example, with 6 entries positions 0 to 2 hide it, and with 5 entries positions 0 and 1
        // do.
        if(position < (list.size()/2))
            holder.bottomline.setVisibility(View.GONE);
        holder.departmentsName.setText(list.get(position).getTitleBig());
        holder.departmentsDescription.setText(list.get(position).getTitleSmall());
        // Uses option1, which has u_img_1 as its placeholder drawable.
        ImageLoaderUtils.LoadImage(option1, list.get(position).getPicUrl(), holder.img, animateFirstDisplayListener);
        return convertView;
    }
    class Holder{
        TextView departmentsName;
        TextView departmentsDescription;
        ImageView img;
        View bottomline;
        View topline;
    }
}
