package com.app.wifitransmit;

import android.content.Context;
import android.widget.EditText;

/**
 * All state is in static fields, so each call replaces the previous dialog, input and values; only
 * one dialog can be in use at a time.
 */
public class DialogHelper
{
    static Context context;
    static EditText input;
    static String value1;
    static String value2;
    static BlockingDialog dialog;
    
    /**
     * Returns what show2 returns; callers in this package treat 0 as confirmation.
     */
    static int showConfirmDialog(Context context1, String title, String message){
    	context = context1;
		dialog = new BlockingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        android.content.DialogInterface.OnClickListener positiveListener = new DialogCancelListener();
        dialog.setPositiveButton("\u786E\u5B9A", positiveListener);
        android.content.DialogInterface.OnClickListener negativeListener = new DialogConfirmListener();
        dialog.setNegativeButton("\u53D6\u6D88", negativeListener);
        int i = dialog.show2();    
        return i;
    }
    static int showInputDialog(Context context1, String title, String message,String content){
    	context = context1;
    	value1 = content;   
        dialog = new BlockingDialog(context);
        input = new EditText(context);
        // 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, so the typed text is
        // masked.
        input.setInputType(129);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setView(input);
    	PasswordSaveListener confirmListener = new PasswordSaveListener();
        dialog.setPositiveButton("\u786E\u5B9A", confirmListener);
        android.content.DialogInterface.OnClickListener cancelListener = new DialogCloseListener();
        dialog.setNegativeButton("\u53D6\u6D88", cancelListener);
        int i = dialog.show2();
        return i;
    }
    /**
     * Stores two values but offers only one input field.
     */
    static int showTwoInputDialog(Context context1, String title, String message,String content1,String content2){
    	context = context1; 	
        value1 = content1;  
        value2 = content2; 
        dialog = new BlockingDialog(context);
        input = new EditText(context);
        input.setInputType(129);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setView(input);
    	PasswordSendListener confirmListener = new PasswordSendListener();
        dialog.setPositiveButton("\u786E\u5B9A", confirmListener);
        android.content.DialogInterface.OnClickListener cancelListener = new DialogIgnoreListener();
        dialog.setNegativeButton("\u53D6\u6D88", cancelListener);
        int i = dialog.show2();
        return i;
    }  
}
