/*
 * Builds an endless-looking picker from a ListView whose adapter reports Integer.MAX_VALUE rows
 * and wraps them over its data. The view listens to its own scrolling and takes the middle visible
 * row as the selection. It pushes that row to the adapter for restyling and reports it to an
 * OnItemSelectListener. setAdapter requires a WheelViewAdapter and hands it the XML styling.
 * setCurrentItem starts near the middle of the row range, leaving room to scroll either way.
 */
package com.tutk.vsaas.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tutk.vsaas.cloud.R;

/**
 * 无限循环listview
 */
public class WheelView extends ListView implements AbsListView.OnScrollListener {


    /**
     * Raw row positions, not item indices. lastPosition stops repeated onScroll calls for the same
     * middle row from notifying again.
     */
    private int currentPosition;
    private int lastPosition;

    private WheelViewAdapter wheelAdapter;
    private OnItemSelectListener itemSelectListener;

    private int selectTxtColor, unSelectTxtColor, selectItemColor, unSelectItemColor;
    private float selectTextSize, unSelectTextSize;

    /**
     * Registers no scroll listener and reads no attributes, so the selection isn't tracked and the
     * styling values stay 0.
     */
    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
        loadAttributes(context, attrs);
    }

    public WheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnScrollListener(this);
        loadAttributes(context, attrs);
    }


    private void loadAttributes(Context context, AttributeSet attr) {
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.WheelView);
        selectTxtColor = typedArray.getColor(R.styleable.WheelView_select_txt_color, Color.WHITE);
        unSelectTxtColor = typedArray.getColor(R.styleable.WheelView_un_select_txt_color, Color.BLACK);
        selectItemColor = typedArray.getColor(R.styleable.WheelView_select_item_color, getResources().getColor(R.color.color_text_add));
        unSelectItemColor = typedArray.getColor(R.styleable.WheelView_un_select_item_color, Color.WHITE);


        //选中/未选中文字大小
        selectTextSize = typedArray.getDimension(R.styleable.WheelView_select_text_size, getResources().getDimension(R.dimen.select_text_size));
        unSelectTextSize = typedArray.getDimension(R.styleable.WheelView_un_select_text_size, getResources().getDimension(R.dimen.un_select_text_size));
        typedArray.recycle();
    }

    public int getCurrentItem() {
        return wheelAdapter.getMiddlePosition();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        //计算中间位置
        currentPosition = firstVisibleItem + visibleItemCount / 2;
        if (wheelAdapter != null && currentPosition != lastPosition) {
            wheelAdapter.setMiddlePos(currentPosition);
            wheelAdapter.notifyDataSetChanged();
            if (itemSelectListener != null) {
                // Receives the raw row position. Take it modulo the data length, or call
                // getCurrentItem, to get the item index.
                itemSelectListener.onItemSelect(currentPosition);
            }
        }
        lastPosition = currentPosition;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type throws ClassCastException. The styling is copied over once here.
        wheelAdapter = (WheelViewAdapter) adapter;
        wheelAdapter.setSelect_txt_color(selectTxtColor);
        wheelAdapter.setUn_select_txt_color(unSelectTxtColor);
        wheelAdapter.setSelect_item_color(selectItemColor);
        wheelAdapter.setUn_select_item_color(unSelectItemColor);
        wheelAdapter.setSelect_text_size(selectTextSize);
        wheelAdapter.setUn_select_text_size(unSelectTextSize);
    }

    public void setCurrentItem(int position) {
        // 1073741823 is Integer.MAX_VALUE / 2. Subtracting its remainder aligns it to a multiple
        // of the list length, so the row maps back to position. For length 12 the remainder is 3
        // and the base is 1073741820; position 5 gives row 1073741825, which is 5 modulo 12.
        int currentPosition = 1073741823 - 1073741823 % wheelAdapter.getListLength() + position;
        wheelAdapter.setMiddlePos(currentPosition);
        setSelection(currentPosition);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }


    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }


}
