/*
 * Builds an alert-style dialog from one inflated layout with an optional icon, title, subtitle,
 * message, two buttons, a close view and a custom content view. The builder's setters fill and
 * reveal views at once and store click listeners. create wires the stored listeners to the
 * buttons, adds any custom view and returns the dialog, and show calls create and then shows it.
 * Setters used after create still change the visible text, but setView only takes effect if it
 * comes before create.
 */
package lx.com.lxdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class LxDialog extends Dialog {
    private LxDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private View mLayout;
        private TextView mTitle, mMessage, mButtonOk, mButtonCancel;
        private View mContentView;
        private ImageView mIcon;
        private View closeView;
        private LxDialog mDialog;

        private DialogInterface.OnClickListener mButtonOkClickListener;
        private DialogInterface.OnClickListener mButtonCancelClickListener;
        private DialogInterface.OnClickListener mCloseClickListener;

        boolean clickNotCancel = false; //默认调用 点击确定按钮时是否关闭

        View mView = null;

        /**
         * The context creates the dialog and supplies the inflater; the layout is inflated with no
         * parent and added as content at full width.
         */
        public Builder(Context context) {
            mDialog = new LxDialog(context, R.style.MyDialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.lxdialog_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mIcon = mLayout.findViewById(R.id.dialog_icon);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mMessage = mLayout.findViewById(R.id.dialog_message);
            mButtonOk = mLayout.findViewById(R.id.dialog_button_ok);
            mButtonCancel = mLayout.findViewById(R.id.dialog_button_cancel);
            mContentView = mLayout.findViewById(R.id.content_ly);
            closeView = mLayout.findViewById(R.id.dialog_close);

            // Until create runs, the close view only cancels the dialog; create replaces this
            // listener with one that dismisses and then calls the close listener.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.cancel();
                }
            });
        }

        /**
         * The listener is only stored here; it runs on close clicks, with which set to 0, once
         * create has wired the close view.
         */
        public Builder showClose(boolean show,DialogInterface.OnClickListener listener){
            closeView.setVisibility(show?View.VISIBLE:View.GONE);
            mCloseClickListener = listener;
            return this;
        }
        public Builder setIcon(int resId) {
            mIcon.setImageResource(resId);
            mIcon.setVisibility(View.VISIBLE);
            return this;
        }
        /**
         * Unlike the resource overload, this does not make the icon visible, so the image shows
         * only if the layout already shows the icon or setIcon(int) was called.
         */
        public Builder setIcon(Bitmap bitmap){
            mIcon.setImageBitmap(bitmap);
            return this;
        }
        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }
        public Builder setTitleSub(String title){
            TextView titleSubTv = mLayout.findViewById(R.id.dialog_title_sub);
            titleSubTv.setText(title);
            mLayout.findViewById(R.id.dialog_title_sub).setVisibility(View.VISIBLE);
            return this;
        }
        public Builder setMessage(String message) {
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
            return this;
        }
        /**
         * The listener fires after the dialog is dismissed, with which 0; the close listener also
         * receives 0, so the two can't be told apart by that argument.
         */
        public Builder setNegativeButton(String negativeButton, DialogInterface.OnClickListener l) {
            mButtonCancel.setText(negativeButton);
            mButtonCancel.setVisibility(View.VISIBLE);
            mButtonCancelClickListener = l;
            return this;
        }
        public Builder setPositiveButton(String successButton, DialogInterface.OnClickListener l) {
            mButtonOk.setText(successButton);
            mButtonOk.setVisibility(View.VISIBLE);
            mButtonOkClickListener = l;
            return this;
        }

        /**
         * 调用 {@link #setPositiveButton(String, DialogInterface.OnClickListener)} 时，是否还出发调用 {@link #show()} 方法的地方进行 dimiss.
         * 默认是点击后 dismiss
         *
         * @param clickNotCancel false 点击后 dismiss, true 不进行dismiss
         * @return {@link LxDialog.Builder}
         */
        public Builder setClickNotCancel(boolean clickNotCancel) {
            this.clickNotCancel = clickNotCancel;
            return this;
        }

        public LxDialog create() {
            // The custom view is attached only here, so setView must be called before create or
            // show.
            if (mView != null) {
                ((ViewGroup) mContentView).addView(mView);
            }
            // set the confirm button
            mButtonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When clickNotCancel is true the dialog stays open and the caller must
                    // dismiss it; otherwise it is dismissed before the listener runs, with which
                    // set to 1.
                    if (!clickNotCancel) {
                        mDialog.dismiss();
                    }
                    if (mButtonOkClickListener != null) {
                        mButtonOkClickListener.onClick(mDialog, 1);
                    }
                }
            });
            // set the cancel button
            mButtonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (mButtonCancelClickListener != null) {
                        mButtonCancelClickListener.onClick(mDialog, 0);
                    }
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    if (mCloseClickListener != null) {
                        mCloseClickListener.onClick(mDialog, 0);
                    }
                }
            });
            mDialog.setContentView(mLayout);
            // The back key cancels the dialog, but touches outside it do not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

        /**
         * Returns the same instance that create returned, now showing.
         */
        public LxDialog show() {
            create().show();
            return mDialog;
        }

        public Builder setView(View mView) {
            this.mView = mView;
            return this;
        }
    }

}
