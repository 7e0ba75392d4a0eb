/*
 * Shows modal dialogs through BlockingDialog and hands the caller whatever showAndWait returns.
 * The confirm dialog has no input; the two input dialogs add a masked EditText and also store a
 * path, and the second one an ip. The button listeners are built with no arguments, so the values
 * a dialog carries are kept in this class's static fields.
 */
package com.app.wifitransmit;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

public class DialogHelper
{
    /**
     * Every show call overwrites these fields, so they only hold the values of the most recently
     * opened dialog.
     */
    static Context context;
    static EditText input;
    static String path;
    static String ip;
    static BlockingDialog dialog;
    
    /**
     * Returns what showAndWait returns; callers in this package treat 0 as confirmation.
     */
    static int showConfirmDialog(Context context, String title, String message){
    	DialogHelper.context = context;
		dialog = new BlockingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("\u786E\u5B9A", new DialogConfirmListener());
        dialog.setNegativeButton("\u53D6\u6D88", new DialogCancelListener());
        return dialog.showAndWait();
    }
    /**
     * Stores path before building the dialog; the positive button gets a PasswordSaveListener and
     * the negative one a DialogCloseListener.
     */
    static int showInputDialog(Context context, String title, String message,String path){
    	DialogHelper.context = context;
    	DialogHelper.path = path;
        dialog = new BlockingDialog(context);
        input = new EditText(context);
        // Text class with the password variation, so typed characters are masked.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setView(input);
        dialog.setPositiveButton("\u786E\u5B9A", new PasswordSaveListener());
        dialog.setNegativeButton("\u53D6\u6D88", new DialogCloseListener());
        return dialog.showAndWait();
    }
    /**
     * Like showInputDialog, but it also stores ip and pairs the buttons with PasswordSendListener
     * and DialogIgnoreListener.
     */
    static int showTwoInputDialog(Context context, String title, String message,String path,String ip){
    	DialogHelper.context = context;
        DialogHelper.path = path;
        DialogHelper.ip = ip;
        dialog = new BlockingDialog(context);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setView(input);
        dialog.setPositiveButton("\u786E\u5B9A", new PasswordSendListener());
        dialog.setNegativeButton("\u53D6\u6D88", new DialogIgnoreListener());
        return dialog.showAndWait();
    }  
}
