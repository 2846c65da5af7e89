/*
 * Sends the user to the system's live wallpaper picker and then closes. onCreate tries an explicit
 * picker activity first, and tries the live wallpaper chooser action only if that activity is not
 * found. On success a toast names the wallpaper to pick and the activity finishes. Otherwise a
 * dialog that can't be cancelled gives manual steps, and the activity finishes when its button is
 * pressed.
 */
package jp.galnelio.snow_noise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;

public class OpenView  extends Activity{

	/**
	 * Shown in the failure dialog when the default locale equals Locale.JAPAN; Text_en is used in
	 * every other case.
	 */
	String Text_jp = 
		"この機種ではライブ壁紙一覧が表示出来ませんでした。\n"
		+"\n"
		+"お手数ですが\n"
		+"\n"
		+"[ホーム] > [メニュー] > [壁紙] > [ライブ壁紙]\n"
		+"\n"
		+"から手動で選択してください。\n"
		;
	
	String Text_en = 
		"In this model could not list the Live wallpaper.\n"
		+"\n"
		+"Sorry, please select the manual.\n"
		+"\n"
		+"[Home]> [Menu]> [Wallpaper]> [Live wallpaper]"
		;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//ライブ壁紙リストを開く
		if(   OpenLiveWallPaperList()
		   || OpenLiveWallPaperChoser()
		  )
		{
			String wallpaperName = getResources().getString(R.string.wallpaper_name);
			String strToast;
			// Only an exact match with ja_JP picks Japanese; ja with no country gets English.
			if( Locale.getDefault().equals(Locale.JAPAN) ){
				strToast = "リストから  \"" + wallpaperName + "\" を選択してください。";
			}
			else{
				strToast = "Choose \"" + wallpaperName + "\" in the list.";
			}
			
			Toast toast = Toast.makeText(this, strToast, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
			toast.show();
			
			// The activity exists only to launch the picker, so it closes at once; the toast is
			// shown by the system and stays up after finish.
			finish();
		}
		//開けなかった場合
		else{
			OpenFaild();
		}
	}

	//ライブ壁紙リストを開く
	boolean OpenLiveWallPaperList()
	{
		boolean result = true;
		
		try
		{
			String LIVE_WALLPAPER_PICKER = "com.android.wallpaper.livepicker.LiveWallpaperListActivity";
			
        	Intent intent = new Intent(Intent.ACTION_MAIN);
            // Cutting at the last dot gives the package com.android.wallpaper.livepicker.
            String pkg = LIVE_WALLPAPER_PICKER.substring(0, LIVE_WALLPAPER_PICKER.lastIndexOf('.'));
            intent.setClassName(pkg, LIVE_WALLPAPER_PICKER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
        	result = true;
		}
		catch (ActivityNotFoundException e)
		{
			// Only a missing activity returns false and lets onCreate fall back; any other
			// exception propagates.
			result = false;
		}
		
		return result;
	}
	
	boolean OpenLiveWallPaperChoser()
	{
		boolean result = true;
		
		try
		{
        	Intent intent = new Intent();
            intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            startActivity(intent);
            result = true;
		}
		catch (ActivityNotFoundException e)
		{
			result = false;
		}
		
		return result;
	}
	
	void OpenFaild()
	{
		// リスナーを Builder 経由で設置
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        
        // ダイアログタイトル
        alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
        alertDialogBuilder.setTitle("open faild");
        
        // メッセージの設定
        String cancelStr;
        if( Locale.getDefault().equals(Locale.JAPAN) ){
        	alertDialogBuilder.setMessage(Text_jp);
        	cancelStr = "キャンセル";
        }
        else{
        	alertDialogBuilder.setMessage(Text_en);
        	cancelStr = "Cancel";
        }
         
        // Negative（キャンセル） ボタンタップ時の処理
        alertDialogBuilder.setNegativeButton(
        		cancelStr, 
        		new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				// The dialog can't be cancelled, so this button is the only way out, and
        				// it also closes the activity.
        				finish();
        			}
        		});
         
        // その他ダイアログ設定
        alertDialogBuilder.setCancelable(false);
         
		// 表示
        alertDialogBuilder.create().show();
	}
}
