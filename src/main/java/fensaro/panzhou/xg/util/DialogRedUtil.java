/*
 * Single shared instance that builds and shows a dialog with a title and up to three text buttons.
 * Each show call inflates a fresh layout and AlertDialog, hides any button whose label is empty,
 * stores the dialog and returns the instance for chaining. A button tap calls the one listener
 * stored on the instance and then dismisses the dialog.
 */
package fensaro.panzhou.xg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import fensaro.panzhou.xg.R;

public class DialogRedUtil {

    /**
     * Returns the dialog from the latest show call, or null if show has never run.
     */
    public AlertDialog getmDialog() {
        return mDialog;
    }

    private AlertDialog  mDialog;
    private static final DialogRedUtil mInstence =new DialogRedUtil();
    private DialogRedUtil(){
    }
    public static DialogRedUtil create(){
        return mInstence;
    }

/**
 * Each call makes a new dialog; an earlier one stays open until its own buttons dismiss it, and
 * only the newest is kept in mDialog.
 */
public DialogRedUtil show(Activity activity,String title,String left,String right,String middle){
  View view = View.inflate(activity, R.layout.dialog_red_choose,null);
  final AlertDialog dialog = new AlertDialog.Builder(activity,R.style.IosBottomDialog)
          .setCustomTitle(view)
          .create();
  TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
  TextView tv_dialog_negative = view.findViewById(R.id.tv_dialog_negative);
  TextView tv_dialog_positive = view.findViewById(R.id.tv_dialog_positive);
  TextView tv_dialog_middle = view.findViewById(R.id.tv_dialog_middle);
  tv_dialog_title.setText(title);
  // TextUtils.isEmpty is true for both null and an empty string, so either value hides the button.
  if(!TextUtils.isEmpty(left)){
      tv_dialog_negative.setText(left);
      tv_dialog_negative.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // The listener is read at tap time, not at show time, so it must be set by then or
              // this line throws NullPointerException. It runs before dismiss, so the dialog is
              // still showing inside the callback.
              onClickLeftRightListener.clickLeft(v,dialog);
              dialog.dismiss();
          }
      });
  }else{
      tv_dialog_negative.setVisibility(View.GONE);
  }

    if(!TextUtils.isEmpty(right)){
        tv_dialog_positive.setText(right);
        tv_dialog_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeftRightListener.clickRight(v,dialog);
                dialog.dismiss();
            }
        });
    }else {
        tv_dialog_positive.setVisibility(View.GONE);
    }
    if(!TextUtils.isEmpty(middle)) {
        tv_dialog_middle.setText(middle);
        tv_dialog_middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeftRightListener.clickMiddle(v,dialog);
                dialog.dismiss();
            }
        });
    }else {
        tv_dialog_middle.setVisibility(View.GONE);
    }
  dialog.show();
  mDialog=dialog;
  return this;
}
 /**
  * Held on the shared instance, so setting it replaces the handler for every dialog that is shown
  * but not yet tapped.
  */
 private OnClickLeftRightListener onClickLeftRightListener;
  public interface OnClickLeftRightListener{
      void clickLeft(View v,AlertDialog dialog);
      void clickRight(View v,AlertDialog dialog);
      void clickMiddle(View v,AlertDialog dialog);

  }
  /**
   * Gives clickRight an empty body, so a subclass needs to implement only clickLeft and
   * clickMiddle.
   */
  public abstract static class  AbstractOnClickListener implements OnClickLeftRightListener{

        public void clickRight(View v,AlertDialog dialog){
        }

    }

    public void setOnClickLeftRightListener(OnClickLeftRightListener onClickLeftRightListener) {
        this.onClickLeftRightListener = onClickLeftRightListener;
    }
}
