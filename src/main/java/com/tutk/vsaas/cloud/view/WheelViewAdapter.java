/*
 * Supplies rows for WheelView by claiming Integer.MAX_VALUE rows and mapping each row to listDatas
 * by modulo, so the strings repeat endlessly. The row whose index matches middlePos modulo the
 * data length gets the selected colours and text size, and every other row gets the unselected
 * ones. WheelView sets middlePos and the styling values and triggers the refresh.
 */
package com.tutk.vsaas.cloud.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;

public class WheelViewAdapter extends BaseAdapter {

    /**
     * Must be non-null and non-empty before the list asks for rows, because every lookup divides
     * by its length.
     */
    private String[] listDatas;
    private Context context;
    private int middlePos;

    private int selectTxtColor, unSelectTxtColor, selectItemColor, unSelectItemColor;
    private float selectTextSize, unSelectTextSize;


    public WheelViewAdapter(Context context) {
        this.context = context;
    }

    public WheelViewAdapter(Context context, String[] listDatas) {
        this.context = context;
        this.listDatas = listDatas;
    }

    @Override
    public int getCount() {

        // Effectively unbounded, so scrolling never reaches an end.
        return Integer.MAX_VALUE;
    }


    @Override
    public Object getItem(int position) {
        int itemPosition = position;
        // Positions below the length already equal their index; the branch only skips the modulo.
        if (position >= listDatas.length) {
            itemPosition = position % listDatas.length;
        }
        return listDatas[itemPosition];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    public int getListLength() {
        return listDatas.length;
    }

    /**
     * 获取中间位置
     */
    public int getMiddlePosition() {
        // The middle row reduced to an item index.
        return middlePos % listDatas.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs once per
            // inflated row.
            convertView = View.inflate(context, R.layout.vsaas_item_wheel, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int itemPosition = position;
        if (position >= listDatas.length) {
            itemPosition = position % listDatas.length;
        }

        // Compared by index, so every repeat of the selected item is styled as selected, not only
        // the middle row.
        if (itemPosition == middlePos % listDatas.length) {
            holder.textView.setTextColor(selectTxtColor);
            // The sizes come from getDimension, which returns pixels, so they are applied as px.
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTextSize);
            convertView.setBackgroundColor(selectItemColor);
        } else {
            holder.textView.setTextColor(unSelectTxtColor);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectTextSize);
            convertView.setBackgroundColor(unSelectItemColor);
        }
        holder.textView.setText(listDatas[itemPosition]);
        return convertView;
    }


    /**
     * 设置数据
     *
     * @param listDatas 数据数组
     */
    public void setListDatas(String[] listDatas) {
        // Does not notify the list; notifyDataSetChanged must follow for visible rows to refresh.
        this.listDatas = listDatas;
    }

    /**
     * 更新中间位置
     *
     * @param position 中间位置
     */
    public void setMiddlePos(int position) {
        // Takes a raw row position, which is reduced by modulo when used.
        middlePos = position;
    }


    /**
     * The style setters only store values, which take effect on the next getView.
     */
    public void setSelect_item_color(int select_item_color) {
        this.selectItemColor = select_item_color;
    }

    public void setSelect_text_size(float select_text_size) {
        this.selectTextSize = select_text_size;
    }

    public void setSelect_txt_color(int select_txt_color) {
        this.selectTxtColor = select_txt_color;
    }

    public void setUn_select_item_color(int un_select_item_color) {
        this.unSelectItemColor = un_select_item_color;
    }

    public void setUn_select_text_size(float un_select_text_size) {
        this.unSelectTextSize = un_select_text_size;
    }

    public void setUn_select_txt_color(int un_select_txt_color) {
        this.unSelectTxtColor = un_select_txt_color;
    }

    private final class ViewHolder {
        public TextView textView;
    }

}
