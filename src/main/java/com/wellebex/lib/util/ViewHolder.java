/*
 * Plain holder of five text views, two image views and one view, filled and read by callers; it
 * has no behavior.
 */
package com.wellebex.lib.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    public TextView label1;
    public TextView label2;
    public TextView label3;
    public TextView label4;
    public TextView label5;
    public View view;
    public ImageView image1;
    public ImageView image2;
}
