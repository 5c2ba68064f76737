/*
 * Builds a bottom-anchored payment dialog that shows an amount and a single-choice list of payment
 * methods. The caller supplies maps with desc and type keys through setPayList. The adapter draws
 * each row from desc and ticks the row at checkPosition, and item clicks move checkPosition and
 * redraw. The OK button passes the chosen row's type to the PayTypeListener and dismisses, while
 * show stretches the window to the display width.
 */
package lx.com.lxdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class PayDialog extends Dialog {
    private PayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // 为显示两位小数，使用 DecimalFormat 类
    public static String getDoulbNumberFomate(double d){
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(d);
    }

    public static class Builder {
        private View mLayout;
        private View mContentView;
        private PayDialog mDialog;
        private DialogInterface.OnClickListener mButtonOkClickListener;
        View mView = null;
        WindowManager windowManager;
        ListView listView;
        /**
         * Index of the selected row; starting at 0 means the first method is preselected before
         * any click.
         */
        int checkPosition = 0;
        public PayTypeListener getPayTypeListener() {
            return payTypeListener;
        }

        public Builder setPayTypeListener(PayTypeListener payTypeListener) {
            this.payTypeListener = payTypeListener;
            return this;
        }

        PayTypeListener payTypeListener;
        double pay;
        /**
         * The context must be an Activity, since it is cast to get the window manager that show
         * uses.
         */
        public Builder(Context context) {
            mDialog = new PayDialog(context, R.style.MyDialog);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.pay_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            windowManager = ((Activity)context).getWindowManager();
            initPayView();
        }
        LayoutInflater inflater;
        public void initPayView(){
            listView = mLayout.findViewById(R.id.pay_list);
            mContentView = mLayout.findViewById(R.id.content_ly);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // notifyDataSetChanged makes getView run again, so each checkbox is re-set
                    // against the new checkPosition.
                    checkPosition = i;
                    ((BaseAdapter)adapterView.getAdapter()).notifyDataSetChanged();
                }
            });

            mLayout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
            mLayout.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, the click only dismisses; the adapter is read here, so
                    // setPayList must have been called before the user presses OK.
                    if(payTypeListener!=null)
                        payTypeListener.toPay((String) ((Map)listView.getAdapter().getItem(checkPosition)).get("type"));
                    mDialog.dismiss();
                }
            });
        }
        public Builder setPayList(final List<Map<String,String>> list){
            listView.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public Object getItem(int i) {
                    return list.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // A null view means no recycled row is available, so a new one is inflated;
                    // otherwise the old row is rewritten in place.
                    if(view==null)
                        view = inflater.inflate(R.layout.pay_item,null);
                    String desc = (String) ((Map)getItem(i)).get("desc");
                    ((TextView)view.findViewById(R.id.tv_desc)).setText(desc);
                    ((CheckBox)view.findViewById(R.id.cb_indicator)).setChecked(i == checkPosition);
                    // The icon is chosen by whether desc contains the Alipay or WeChat name; the
                    // final branch clears any icon a recycled row may still carry.
                    if(desc.contains("支付宝"))
                        ((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.alipay);
                    else if(desc.contains("微信"))
                        ((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.wechat);
                    else
                        ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(null);
                    return view;
                }
            });
            return this;
        }
        /**
         * The amount is shown through getDoulbNumberFomate, so 9.999 displays as 9.99.
         */
        public Builder setPayNumber(double number){
            pay = number;
            TextView tv = mLayout.findViewById(R.id.dialog_pay_title);
            tv.setText("支付金额："+getDoulbNumberFomate(number));
            return this;
        }
        public PayDialog create() {
            if (mView != null) {
                ((ViewGroup) mContentView).addView(mView);
            }
            mLayout.requestLayout();
            // Gravity is set on the dialog's window so the dialog sits at the bottom of the
            // screen; as in LxDialog, the custom view is attached only in create.
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

        public PayDialog show() {
            // The width is set after show so it applies to the window now on screen, making the
            // dialog span the full display width.
            create().show();
            Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
            android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
            p.width =  d.getWidth();
            mDialog.getWindow().setAttributes(p);
            return mDialog;
        }

        public Builder setView(View mView) {
            this.mView = mView;
            return this;
        }

        public interface PayTypeListener{
            void toPay(String type);
        }

    }

}
