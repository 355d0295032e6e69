/*
 * Shows either a miuix alert dialog (type 1) or a progress dialog (type 2) as a fragment.
 * Builder.build stores type, title, message and the cancelable flag in the arguments bundle.
 * onCreate reads them back, and onCreateDialog turns them into a dialog. Button labels and
 * listeners from the setters live only in fields of this instance, not in the arguments. They must
 * therefore be set on the built instance before show() for the dialog to include them. show() adds
 * the fragment by tag through a transaction.
 */
package com.miui.cloudservice.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class CloudAlertDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Chooses the dialog kind in onCreateDialog: 1 builds an alert, 2 builds a progress dialog,
     * and any other value throws.
     */
    private int type;
    private String message;
    private String title;
    /**
     * The field initialiser is overwritten in onCreate from the arguments, which also default to
     * true.
     */
    private boolean cancelable = true;

    /**
     * A text id of 0 or below leaves that button out of the alert dialog.
     */
    private int positiveButtonTextId;
    private int negativeButtonTextId;
    private int neutralButtonTextId;

    private View customView;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        switch (type) {
            case 1: {
                miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(getActivity());

                builder.setMessage(message);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setCancelable(cancelable);
                builder.setTitle(title);

                // The > 0 test keeps an unset id (the int default 0) from being passed as a string
                // resource, so only configured buttons appear.
                if (positiveButtonTextId > 0) {
                    builder.setPositiveButton(positiveButtonTextId, positiveListener);
                }
                if (negativeButtonTextId > 0) {
                    builder.setNegativeButton(negativeButtonTextId, negativeListener);
                }
                if (neutralButtonTextId > 0) {
                    builder.setNeutralButton(neutralButtonTextId, neutralListener);
                }
                // The custom view is added only when present, below the message set above.
                if (customView != null) {
                    builder.setView(customView);
                }
                return builder.create();
            }
            case 2:
                // The progress branch uses only the message and cancelable flag; title, buttons
                // and custom view are not applied to it.
                miuix.appcompat.app.ProgressDialog progressDialog = new miuix.appcompat.app.ProgressDialog(getActivity());

                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);

                return progressDialog;
            default:
                // Reached when the arguments carried a type other than 1 or 2, including the 0
                // that getInt returns when "type" is absent.
                throw new IllegalStateException("unknown dialog type:" + type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // The fragment depends on arguments, so an instance created without Builder.build fails
        // here during creation.
        if (args == null) {
            throw new IllegalStateException("no argument");
        }

        type = args.getInt("type");
        // The "msg_res_id" key holds the message string itself, matching the key build() writes it
        // under.
        message = args.getString("msg_res_id");
        title = args.getString("title");
        // If the key is missing, the dialog stays cancelable.
        cancelable = args.getBoolean("cancelable", true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismiss handling runs first; the optional listener is then told about
        // the same dialog.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * onCreateDialog reads the label and listener, so this must be called before the dialog is
     * created to have any effect.
     */
    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveButtonTextId = textId;
        positiveListener = listener;
    }

    public void setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        neutralButtonTextId = textId;
        neutralListener = listener;
    }

    /**
     * A null manager makes show a silent no-op. Otherwise the fragment is added under the tag.
     * commit() schedules the transaction, so the dialog appears after the call returns, not during
     * it.
     */
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }

        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();

        transaction.add(this, tag);
        transaction.commit();
    }

    /**
     * Builds a single fragment whose arguments carry every value onCreate needs.
     */
    public static final class Builder {
        private int type;
        private String message;
        private String title;
        private boolean cancelable = true;
        /**
         * Makes build() one-shot for each Builder.
         */
        private boolean built;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CloudAlertDialogFragment build() {
            // A second build() on the same builder throws instead of producing another fragment.
            if (built) {
                throw new IllegalStateException("dialog has been created");
            }

            built = true;

            CloudAlertDialogFragment dialogFragment = new CloudAlertDialogFragment();
            Bundle args = new Bundle();

            // These keys must match the ones onCreate reads; renaming one side alone would
            // silently yield null or default values.
            args.putString("title", title);
            args.putString("msg_res_id", message);
            args.putBoolean("cancelable", cancelable);
            args.putInt("type", type);

            dialogFragment.setArguments(args);

            return dialogFragment;
        }
    }
}
