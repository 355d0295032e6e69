/*
 * Lets the user type or scan a security key, keeps the typed text grouped into dashed blocks of
 * four, and checks the key in a background task. A TextWatcher reformats every edit, and
 * CameraView scan results are written into the same field, so both paths share the formatting.
 * verifyInput runs local checks, then starts VerifyTask, whose result either shows a mapped error
 * message or reaches the KeyBoxEvents listener. The host must pass an Activity as context and call
 * setKeyBoxRequest before verification, because verifyInput and the forgot link both read that
 * request.
 */
package com.miui.cloudservice.keybox.ui.securityKey;

import screen.SplitScreenUtils;

import task.BaseKeyTask;
import task.KeyInitException;

import common.DialogBuilder;
import common.TrackingUtils;

import request.KeyBoxRequest;

import logging.Logger;

import utils.ComplianceUtils;
import utils.PreferenceViewHelper;
import utils.FeatureUtils;

import prompt.DialogFactory;

import dialog.DialogUtils;

import keymanager.KeyManager;

import error.ErrorHandler;

import keytype.KeyType;

import crypto.CryptoException;

import keyop.KeyOperationException;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.miui.cloudservice.CloudViewIds;
import com.miui.cloudservice.CloudPreferenceKeys;
import com.miui.cloudservice.keybox.ui.deviceVerify.CameraView;
import com.miui.cloudservice.CloudServiceResources;

import miuix.androidbasewidget.widget.EditText;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

public class SecurityVerifyView extends RelativeLayout{

    private static final String TAG = "SecurityVerifyView";

    /**
     * Requested when the view is built and again on each scan tap while still missing, with
     * request code 10010 in both places.
     */
    public static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    private static final int CARD_VERTICLE_MARGIN_DIPS = 30;
    private static final int INPUT_CARD_WIDTH_DIPS = 384;
    private static final int INPUT_CARD_HEIGHT_DIPS = 272;
    private static final int CAMERA_CARD_HEIGHT_DIPS = 300;
    /**
     * Key characters without dashes; with a dash between each group of four the full text is 28 +
     * 6 = 34 characters, the length checked in afterTextChanged and verifyInput.
     */
    private static final int CHAR_COUNT_IN_SECURITY_KEY = 28;

    private Activity activity;
    private CameraView cameraView;
    private TextView hintText;
    private View captureView;

    private Handler handler = new Handler();

    private RelativeLayout inputLayout;
    private ImageView cameraToggle;

    private TextView scanHint;
    private TextView forgotLink;
    private EditText inputEdit;
    private Button verifyButton;
    private TextView errorText;

    private View spacerView;
    private View headerView;
    private ProgressDialog progressDialog;

    private Intent intent;

    /**
     * True while the watcher edits the text itself, so the nested watcher calls caused by its own
     * edits return early instead of reformatting again.
     */
    private boolean formatting;
    /**
     * Position of the dash involved in a single-character delete, recorded in beforeTextChanged
     * and used in onTextChanged.
     */
    private int dashIndex;
    private boolean deletingDash;
    /**
     * True when the deleted character sat right after a dash, so the dash itself is removed next
     * rather than the character before it.
     */
    private boolean deleteForward;
    /**
     * Set when the deleted character was the last one; onTextChanged then skips its regrouping
     * pass.
     */
    private boolean lastCharPending;
    private KeyBoxRequest keyBoxRequest;

    /**
     * Starts true, so the go-to-settings dialog in onScanClick shows only after
     * setAgreePermission(false).
     */
    private boolean agreePermission = true;

    /**
     * Non-null while a verification runs; verifyInput starts a task only when it is null, and
     * handleResult and the progress dialog's dismiss listener reset it.
     */
    private VerifyTask verifyTask;

    private KeyBoxEvents.Listener listener;

    public SecurityVerifyView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private int dp(Context context, int dips){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. density 2.75 and 30 dips give 82.5 + 0.5 = 83.0, so 83
        // px.
        return (int)(dips * scale + 0.5f);
    }

    private static void onHintClick(View v){
    }

    // Drops existing dashes, upper-cases letters and regroups the key into blocks of four separated by dashes.
    private String formatKey(String input){
        // Example: "abcd-efgh1" skips the dash, writes "ABCD", adds a dash before 'e' once count
        // reaches four, then "EFGH", then a dash before '1', giving "ABCD-EFGH-1"; a dash is only
        // written ahead of another character, so none trails, and symbols pass through unchanged.
        StringBuilder builder=new StringBuilder();
        int count=0;
        for(int i=0;i<input.length();i++){
            if(input.charAt(i)=='-'){
                continue;
            }
            if(count==4){
                builder.append("-");
                count=0;
            }
            char ch=input.charAt(i);
            if(Character.isLetterOrDigit(ch)&&Character.isLetter(ch)){
                ch=Character.toUpperCase(ch);
            }
            builder.append(ch);
            count+=1;
        }
        return builder.toString();
    }

    private void hideKeyboard(){
        InputMethodManager im=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(inputEdit.getWindowToken(),0);
    }

    private void init(Context context){
        // The cast requires an Activity; it is kept for toasts, dialogs, permission requests and
        // starting the settings screen.
        activity=(Activity)context;
        // attachToRoot is true, so the inflated views become children of this layout and are found
        // from root.
        View root=LayoutInflater.from(context).inflate(CloudPreferenceKeys.input_key, this, true);

        initViews(root);

        errorText=(TextView)root.findViewById(CloudViewIds.error);
        headerView=root.findViewById(CloudViewIds.header);
        inputEdit=(EditText)root.findViewById(CloudViewIds.securityText);
        inputEdit.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event){
                // A touch-down switches from scanner to text entry and raises the keyboard;
                // returning false leaves the touch to the EditText, so cursor placement still
                // happens.
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    showInputState(true);
                }
                return false;
            }
        });
        verifyButton=(Button)root.findViewById(CloudViewIds.btn_verify);
        spacerView=root.findViewById(CloudViewIds.spacer);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                // Done, Go and Send actions and a hardware Enter key-down all start verification;
                // returning true marks the action handled.
                if(actionId==EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_ACTION_GO||actionId==EditorInfo.IME_ACTION_SEND||event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
                    verifyInput();
                    return true;
                }
                return false;
            }
        });

        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus){
                // Focus from any source, not only touch, also leaves scanner mode.
                if(hasFocus){
                    showInputState(true);
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if(formatting){
                    return;
                }
                // A single deleted dash also removes the neighbouring key character
                if(deletingDash&&dashIndex>0){
                    formatting=true;
                    if(!lastCharPending&&!deleteForward){
                        inputEdit.getText().delete(dashIndex-1,dashIndex);
                    }else{
                        inputEdit.getText().delete(dashIndex,dashIndex+1);
                    }
                    formatting=false;
                    deletingDash=false;
                    deleteForward=false;
                }
                // Example: deleting 'E' from "ABCD-E" marks the dash at 4 with deleteForward and
                // lastCharPending, the block above removes the now-trailing dash leaving "ABCD",
                // and this returns without regrouping.
                if(lastCharPending){
                    lastCharPending=false;
                    return;
                }
                // Any removal regroups the whole text and puts the cursor at the edit start,
                // clamped to the new length; pure insertions are regrouped in afterTextChanged
                // instead.
                if(before>0){
                    final String key=formatKey(s.toString());
                    formatting=true;
                    inputEdit.setText(key);
                    inputEdit.setSelection(Math.min(key.length(),start));
                    formatting=false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                if(formatting){
                    return;
                }
                // Only single-character deletes (one character replaced by none) are tracked;
                // typing and pasting leave the flags untouched.
                if(count==1&&after==0){
                    // The deleted character is a dash, so the key character before it is removed
                    // as well.
                    if(s.charAt(start)=='-'){
                        deletingDash=true;
                        dashIndex=start;
                        deleteForward=false;
                    }else if(start>0&&s.charAt(start-1)=='-'){
                        deletingDash=true;
                        dashIndex=start-1;
                        deleteForward=true;
                    }
                    if(start==s.length()-1){
                        lastCharPending=true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s){
                // The button is enabled only for a complete 34-character key, and the keyboard
                // closes at that point; this check sees the text before the reformat below.
                if(s.length()==34){
                    verifyButton.setEnabled(true);
                    hideKeyboard();
                }else{
                    verifyButton.setEnabled(false);
                }

                // Any edit clears a previous verification error.
                errorText.setVisibility(View.INVISIBLE);

                if(formatting){
                    return;
                }

                // Reformats typed or pasted text in place; replace() fires the watcher again, and
                // the formatting flag makes those nested calls return early.
                formatting=true;
                String inputStr=s.toString();
                String key=formatKey(inputStr);
                s.replace(0,s.length(),key);
                formatting=false;
            }
        });

        verifyButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v){
                TrackingUtils.trackEvent("e2ee_button_verify_security_key",TAG,null,null);
                verifyInput();
            }
        });

        Context appContext=activity.getApplicationContext();
        // Asks for the camera as soon as the view is built, with the same request code as
        // requestCameraPermission.
        if(ComplianceUtils.lacksPermissions(appContext,CAMERA_PERMISSIONS)){
            ComplianceUtils.requestPermissions(activity,CAMERA_PERMISSIONS,10010);
        }
    }

    private void initViews(View root){
        scanHint=(TextView)root.findViewById(CloudViewIds.scan_hint);
        forgotLink=(TextView)root.findViewById(CloudViewIds.forgot_link);
        scanHint.setPaintFlags(scanHint.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        forgotLink.setPaintFlags(scanHint.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        cameraView=(CameraView)root.findViewById(CloudViewIds.camera);
        // The camera description and both hint texts fill the key length 28 into their format
        // strings.
        cameraView.setContentDescription(String.format(getContext().getString(CloudServiceResources.input_rec_key_hashcode),CHAR_COUNT_IN_SECURITY_KEY));
        captureView=(View)root.findViewById(CloudViewIds.capture_frame);
        cameraToggle=(ImageView)root.findViewById(CloudViewIds.btn_toggle);
        inputLayout=(RelativeLayout)root.findViewById(CloudViewIds.input_layout);
        hintText=(TextView)root.findViewById(CloudViewIds.hint_body);
        hintText.setText(String.format(getContext().getString(CloudServiceResources.input_rec_key_hashcode),CHAR_COUNT_IN_SECURITY_KEY));
        TextView staticHintText=(TextView)root.findViewById(CloudViewIds.hint_text);
        staticHintText.setText(String.format(this.getContext().getString(CloudServiceResources.click_to_choose_photo),CHAR_COUNT_IN_SECURITY_KEY));

        hintText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                onHintClick(v);
            }

        });

        cameraView.setCaptureView(captureView);

        cameraToggle.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v){
                Logger.debug(TAG,"SecurityVerifyView onClick");
                // Stopping and then starting restarts the camera preview.
                cameraView.stopPreview();
                cameraView.startPreview();
            }

        });

        scanHint.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v){
                onScanClick(v);
            }
        });

        cameraView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v){
                onCameraClick(v);
            }
        });

        cameraView.setCallback(new CameraView.ScanListener(){

            @Override
            public void onScanStatus(boolean success){
                // A failed scan shows the scan-point hint and a success shows the key hint; either
                // way the reset is rescheduled, so three seconds after the latest status the
                // scan-point hint returns.
                if(!success){
                    hintText.setText(CloudServiceResources.scan_point_hint);
                }else{
                    hintText.setText(String.format(SecurityVerifyView.this.getContext().getString(CloudServiceResources.input_rec_key_hashcode),CHAR_COUNT_IN_SECURITY_KEY));
                }

                handler.removeCallbacks(resetHintTask);
                handler.postDelayed(resetHintTask,3000);
            }

            @Override
            public void onScanResult(String text){
                // The scanned text passes through the same watcher as typing, so it is grouped;
                // the cursor goes to the end and the view returns to text entry without raising
                // the keyboard.
                inputEdit.setText(text);
                String inputText=inputEdit.getText().toString();
                TrackingUtils.trackEvent("e2ee_button_ocr",null,null,null);
                int textLength=inputText.length();
                inputEdit.setSelection(textLength);
                showInputState(false);
            }

        });
    }

    /**
     * Posted on handler after each scan status; showInputState removes it when leaving scan mode.
     */
    private Runnable resetHintTask=new Runnable(){

        @Override
        public void run(){
            hintText.setText(CloudServiceResources.scan_point_hint);
            Logger.debug(TAG,"setScanPointTextTask Done.");
        }
    };

    private void onScanClick(View v){
        // Guards run in order: split screen, scan support, then camera permission; each failing
        // guard shows a toast or asks for permission and returns without changing mode.
        boolean isInMultiWindowMode=SplitScreenUtils.isInSplitScreen(activity);
        if(isInMultiWindowMode){
            Toast.makeText(activity.getApplicationContext(),activity.getString(CloudServiceResources.scan_unavailable_split_screen),Toast.LENGTH_SHORT).show();
            Logger.debug(TAG,"Cant scan in Split screen.");
            return;
        }
        boolean isCameraSupported=cameraView.isScanSupported(getContext());
        if(!isCameraSupported){
            Toast.makeText(activity.getApplicationContext(),activity.getString(CloudServiceResources.scan_not_supported),Toast.LENGTH_SHORT).show();
            Logger.debug(TAG,"This device doesn't support scanning.");
            return;
        }
        Context appContext=activity.getApplicationContext();
        String[] cameraPermission=CAMERA_PERMISSIONS;
        boolean denied=ComplianceUtils.lacksPermissions(appContext,cameraPermission);
        if(denied){
            // Permission is requested again on every tap; if the system would not show a rationale
            // and agreePermission is false, the settings dialog is shown too.
            requestCameraPermission();
            boolean shouldShowBanner=ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.CAMERA);
            if(!shouldShowBanner&&!agreePermission){
                Logger.debug(TAG,"No permission, and no agree.");
                showPermissionDialog(activity);
            }
            return;
        }
        // showScanner makes the input layout visible, so a visible layout means scanning is active
        // and a tap switches back to text entry; otherwise the scanner opens.
        boolean isInputVisible=inputLayout.getVisibility()==View.VISIBLE;
        if(isInputVisible){
            TrackingUtils.trackEvent("e2ee_security_key_scan","\u624b\u52a8\u8f93\u5165",null,null);
            showInputState(true);
        }else{
            TrackingUtils.trackEvent("e2ee_security_key_scan","\u626b\u63cf\u6587\u672c",null,null);
            showScanner();
        }
    }

    private void onCameraClick(View v){
        // Tapping the preview asks the camera to focus.
        cameraView.autoFocus();
    }

    private void showScanner(){

        // The label now offers manual input; on large screens the verify button stays visible
        // while scanning.
        scanHint.setText(activity.getString(CloudServiceResources.switch_to_manual_input));

        hideKeyboard();
        inputLayout.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.VISIBLE);

        if(!FeatureUtils.isLargeScreen()){
            verifyButton.setVisibility(View.GONE);
        }

        cameraToggle.setVisibility(View.VISIBLE);
    }

    public void showInputState(boolean keyboard){
        // The label offers scanning again; the keyboard is raised only when keyboard is true, and
        // scan results pass false.
        scanHint.setText(activity.getString(CloudServiceResources.switch_to_scan));
        if(keyboard){
            showKeyboard();
        }

        cameraToggle.setVisibility(View.INVISIBLE);
        inputLayout.setVisibility(View.GONE);
        cameraView.setVisibility(View.INVISIBLE);
        verifyButton.setVisibility(View.VISIBLE);

        // Cancels any pending hint reset left from scan mode.
        handler.removeCallbacks(resetHintTask);
    }

    private void setupForgotLink(){
        // The link is shown only when a request is set whose operation carries flag 256; otherwise
        // it is left as it is.
        if(forgotLink!=null&&keyBoxRequest!=null&&keyBoxRequest.operation.hasFlag(256)){
            forgotLink.setVisibility(View.VISIBLE);
            forgotLink.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v){
                    DialogBuilder builder=DialogFactory.createBuilder(activity);
                    builder.setPositiveButton(CloudServiceResources.skip_verify_confirm,new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            // Reads the field at click time, so a request set later through
                            // setKeyBoxRequest is the one reported.
                            notifySkip(keyBoxRequest);
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    public void notifySkip(KeyBoxRequest request){
        Logger.info(TAG,"onSkipVerify");
        // With no listener set the skip is only logged.
        if(listener!=null){
            listener.onSkipVerify(request);
        }
    }

    private void showKeyboard(){
        // Focus comes first so the soft keyboard targets this field.
        inputEdit.requestFocus();
        InputMethodManager im=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(inputEdit,InputMethodManager.SHOW_IMPLICIT);
    }

    private void showPermissionDialog(Context context){

        // The dialog cannot be closed by back or by outside taps; its text and button label differ
        // for international builds.
        AlertDialog.Builder builder=new AlertDialog.Builder(context).setTitle(context.getString(CloudServiceResources.mi_cloud_use_camera_permission_title)).setMessage(context.getString(PreferenceViewHelper.isInternationalBuild()?CloudServiceResources.camera_permission_message_simple:CloudServiceResources.camera_permission_message)).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(context.getString(PreferenceViewHelper.isInternationalBuild()?CloudServiceResources.camera_permission_ok:CloudServiceResources.camera_permission_go_settings),new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which){
                // Outside international builds the positive button opens the permission editor for
                // this package with request code 1 and sets agreePermission true, so the next
                // denied tap shows no dialog.
                if(!PreferenceViewHelper.isInternationalBuild()){
                    Intent intent=new Intent();
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.putExtra("extra_pkgname","com.miui.cloudservice");
                    activity.startActivityForResult(intent,1);
                    agreePermission=true;
                }
                dialog.dismiss();
            }
        });
        // Only non-international builds get a cancel button; the international dialog's single
        // button just dismisses it.
        if(!PreferenceViewHelper.isInternationalBuild()){
            builder.setNegativeButton(context.getString(CloudServiceResources.mi_cloud_use_camera_permission_cancel),new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    public void requestCameraPermission(){
        ComplianceUtils.requestPermissions(activity,CAMERA_PERMISSIONS,10010);
    }

    public void applyCameraLayout(){
        // Spacer becomes 30dp tall and the input layout a fixed 384 by 272dp card, centered.
        LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,dp(getContext(),CARD_VERTICLE_MARGIN_DIPS));
        spacerView.setLayoutParams(layoutParam);

        LinearLayout.LayoutParams inputLayoutParam=new LinearLayout.LayoutParams((int)dp(getContext(),INPUT_CARD_WIDTH_DIPS),(int)dp(getContext(),INPUT_CARD_HEIGHT_DIPS));
        inputLayoutParam.gravity=Gravity.CENTER;
        inputLayout.setLayoutParams(inputLayoutParam);
    }

    public void applyInputLayout(){
        // A new params object replaces the old one, so the centering gravity set in
        // applyCameraLayout is not kept; the layout becomes full width and 300dp tall.
        LinearLayout.LayoutParams inputLayoutParam=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,dp(getContext(),CAMERA_CARD_HEIGHT_DIPS));
        inputLayout.setLayoutParams(inputLayoutParam);
    }

    public View getHeaderView(){
        return headerView;
    }

    public View getInputView(){
        return inputEdit;
    }

    public void dismissProgress(){
        // Does nothing if no dialog was created or it is already hidden.
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public void notifySuccess(KeyBoxRequest request){
        Logger.info(TAG,"VerifySuccess");
        if(listener!=null){
            listener.onVerifySuccess(request);
        }
    }

    public void verifyInput(){
        String inputRecoveryKey=inputEdit.getText().toString();
        String recoveryKey=null;
        // When the request carries a recovery key, the formatted input must match it exactly,
        // dashes and case included; a mismatch shows the error and never reaches KeyManager.
        if(!TextUtils.isEmpty(keyBoxRequest.getRecoveryKey())){
            recoveryKey=keyBoxRequest.getRecoveryKey();
            if(!inputRecoveryKey.equals(recoveryKey)){
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(activity.getString(CloudServiceResources.security_key_incorrect));
                Logger.info(TAG,"Verify Failed. inputRecoveryKey not equals recoveryKey");
                return;
            }
        }

        // Then anything shorter than 34 characters is rejected; longer text passes this check.
        if(inputRecoveryKey.length()<34){
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(activity.getString(CloudServiceResources.security_key_incorrect));
            Logger.info(TAG,"Verify Failed. inputRecoveryKey length < 34");
            return;
        }

        // One task at a time: further taps while a task runs are ignored.
        if(verifyTask==null){
            showProgress();
            verifyTask=new VerifyTask(activity,inputRecoveryKey,keyBoxRequest);
            verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
        }
    }

    public void showProgress(){
        // The dialog is created once and reused; dismissing it cancels a running task and clears
        // the field, so a new verification can start.
        if(progressDialog==null){
            progressDialog=DialogUtils.createProgressDialog(activity,getContext().getString(CloudServiceResources.verifying_security_key));
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                @Override
                public void onDismiss(DialogInterface dialog){
                    if(verifyTask!=null){
                        verifyTask.cancel(true);
                        verifyTask=null;
                    }
                }
            });
        }

        // show() can throw once the activity is finishing; the exception is logged and swallowed
        // and the task still runs.
        try{
            progressDialog.show();
        }catch(Exception e){
            Logger.warn(TAG,"activity finished, do not show dialog and ignore exception : "+e);
        }
    }

    public void setOnViewEventListener(KeyBoxEvents.Listener listener){
        this.listener=listener;
    }

    public void setIntent(Intent intent){
        this.intent=intent;
    }

    public void setKeyBoxRequest(KeyBoxRequest keyBoxRequest){
        this.keyBoxRequest=keyBoxRequest;
        // Setting the request also configures the forgot link from the request's operation flags.
        setupForgotLink();
    }

    public void setAgreePermission(boolean agree){
        agreePermission=agree;
    }

    /**
     * Runs the key operation off the main thread and returns either an Exception or null for
     * success to handleResult on the main thread.
     */
    public class VerifyTask extends BaseKeyTask{

        private Context appContext;
        private final String keyText;
        private final KeyBoxRequest request;

        public VerifyTask(Context context,String keyText,KeyBoxRequest request){
            appContext=context.getApplicationContext();
            this.keyText=keyText;
            this.request=request;
        }

        /**
         * Returns null on success, or the caught KeyInitException, CryptoException or
         * KeyOperationException; other exceptions are not caught here.
         */
        protected Exception doVerify(Void...paramsVoid){
            KeyManager keyManager;
            try{
                keyManager=new KeyManager(appContext);
            }catch(KeyInitException e1){
                return e1;
            }

            Exception doResult=null;
            try{
                // A create request on a device that already has a security key becomes a change;
                // otherwise the key is stored on the request and the request's own operation runs.
                if(request.type==KeyType.CREATE_SECURITY_KEY){
                    if(keyManager.hasSecurityKey()){
                        keyManager.changeSecurityKey(request.account,keyText);
                    }else{
                        request.setSecurityKey(keyText);
                        request.operation.run(appContext,keyManager);
                    }
                }else if(request.type==KeyType.CHANGE_SECURITY_KEY){
                    keyManager.changeSecurityKey(request.account,keyText);
                }else if(request.type==KeyType.CREATE_MASTER_KEY){
                    // createMasterKey and decryptSyncKey receive the view's context, not
                    // appContext.
                    keyManager.createMasterKey(SecurityVerifyView.this.getContext(),request.account,keyText,request.options);
                }else{
                    // Any other request type is treated as decrypting the sync key, and the result
                    // is stored in the request's holder.
                    String syncKeyContent=keyManager.decryptSyncKey(SecurityVerifyView.this.getContext(),request.account,keyText);
                    request.getSyncKeyHolder().setValue(syncKeyContent);
                }
            }catch(CryptoException e){
                doResult=e;
            }catch(KeyOperationException e){
                doResult=e;
            }
            return doResult;
        }

        @Override
        protected Object doInBackground(Object[] params){
            // verifyInput passes an empty Void array, which this cast relies on.
            return doVerify((Void[])params);
        }

        protected void handleResult(Exception e){
            super.onPostExecute(e);
            // The progress dialog closes before the result is shown.
            dismissProgress();

            if(e!=null){
                int mappedError=resolveErrorMessage(appContext,e,"verify_security_key",
                        new ErrorHandler.ErrorCodeMapper(){

                            @Override
                            public int mapErrorCode(Throwable e,int code){
                                // Example: code 423 maps to verify_locked and 412 to
                                // security_key_incorrect, while an unlisted code such as 500 keeps
                                // verify_failed_unknown.
                                int ret=CloudServiceResources.verify_failed_unknown;

                                switch(code){
                                    case 415:
                                    case 416:
                                    case 6003:
                                    case 44000000:
                                        ret=CloudServiceResources.network_error;
                                        break;
                                    case 423:
                                        ret=CloudServiceResources.verify_locked;
                                        break;
                                    case 412:
                                        ret=CloudServiceResources.security_key_incorrect;
                                        break;
                                    case 413:
                                    case 417:
                                        ret=CloudServiceResources.verify_request_rejected;
                                        break;
                                    case 501:
                                        ret=CloudServiceResources.update_required;
                                        break;
                                }

                                return ret;
                            }

                        });
                errorText.setText(mappedError);
                errorText.setVisibility(View.VISIBLE);
                Logger.warn("com.brivator.keychain",e);
            }else{
                // Only a key change shows a toast; every success notifies the listener.
                if(KeyType.CHANGE_SECURITY_KEY.equals(request.type)){
                    showToast(appContext,CloudServiceResources.security_key_changed);
                }
                notifySuccess(request);
            }
            // Cleared on both paths so the next verifyInput can start a new task.
            verifyTask=null;
        }

        @Override
        protected void onPostExecute(Object o){
            // doInBackground returns an Exception or null, so this cast holds.
            handleResult((Exception)o);
        }

    }
}
