/*
 * Shows centered toasts built from the toast_tips layout, with the loading parts hidden and only
 * the result text visible. String messages are first converted with JChineseConvertor.s2t when the
 * Taiwan language setting is on. Long toasts inflate a fresh view on each call. Short toasts reuse
 * one static Toast, creating it on first use and afterwards only replacing its text, and
 * cancelToast cancels that shared toast. Any exception while building or showing is caught and
 * ignored, so a failing call just shows nothing.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.R;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

public class Toaster {
	
	/**
	 * The shared short toast, created lazily and reused by both showShortToast overloads, so later
	 * calls only change its text.
	 */
	private static Toast toast;
	
	public static void showLongToast(Context context,String string){
		// If the converter fails to load, the IOException is printed and the unconverted text is
		// shown instead.
		if(SharedPreferencesUtils.isTWLanguage(context)){
			try {
				JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
				string = jChineseConvertor.s2t(string);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// The Activity cast means a non-Activity context throws here, and the empty catch
			// below drops the toast.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_tips, null);
			
			LinearLayout layout_loading = (LinearLayout) layout.findViewById(R.id.layout_loading);
			layout_loading.setVisibility(View.GONE);
			
			ImageView img_loading = (ImageView) layout.findViewById(R.id.img_loading);
			img_loading.setVisibility(View.GONE);
			
			TextView text_loading = (TextView) layout.findViewById(R.id.text_loading);
			text_loading.setVisibility(View.GONE);
			
			TextView text_result = (TextView) layout.findViewById(R.id.text_result);
			text_result.setVisibility(View.VISIBLE);
			text_result.setText(string);
			
			// A local Toast that shadows the static field, so long toasts are never reused or
			// cancelled by cancelToast.
			Toast toast = new Toast(context.getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * Uses the platform's default toast look and applies no Taiwan conversion, unlike the string
	 * overload.
	 */
	public static void showLongToast(Context context,int res){
		Toast.makeText(context, context.getResources().getString(res), Toast.LENGTH_LONG).show();
	}
	
	public static void showShortToast(Context context,String string){
		if(SharedPreferencesUtils.isTWLanguage(context)){
			try {
				JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
				string = jChineseConvertor.s2t(string);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Only the first short toast inflates the layout, so the context passed on that first
			// call supplies the view for all later short toasts.
			if(toast == null){
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_tips, null);
				
				LinearLayout layout_loading = (LinearLayout) layout.findViewById(R.id.layout_loading);
				layout_loading.setVisibility(View.GONE);
				
				ImageView img_loading = (ImageView) layout.findViewById(R.id.img_loading);
				img_loading.setVisibility(View.GONE);
				
				TextView text_loading = (TextView) layout.findViewById(R.id.text_loading);
				text_loading.setVisibility(View.GONE);
				
				TextView text_result = (TextView) layout.findViewById(R.id.text_result);
				text_result.setVisibility(View.VISIBLE);
				text_result.setText(string);
				
				toast = new Toast(context.getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
			}else{
				// Later calls look up text_result in the kept view and overwrite its text before
				// showing the same toast again.
				TextView text_result = (TextView) toast.getView().findViewById(R.id.text_result);
				text_result.setVisibility(View.VISIBLE);
				text_result.setText(string);
			}
			toast.show();
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Follows the string overload's build-once-then-reuse path, but takes a resource id and skips
	 * the Taiwan conversion.
	 */
	public static void showShortToast(Context context,int res){
		try {
			if(toast == null){
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_tips, null);
				
				LinearLayout layout_loading = (LinearLayout) layout.findViewById(R.id.layout_loading);
				layout_loading.setVisibility(View.GONE);
				
				ImageView img_loading = (ImageView) layout.findViewById(R.id.img_loading);
				img_loading.setVisibility(View.GONE);
				
				TextView text_loading = (TextView) layout.findViewById(R.id.text_loading);
				text_loading.setVisibility(View.GONE);
				
				TextView text_result = (TextView) layout.findViewById(R.id.text_result);
				text_result.setVisibility(View.VISIBLE);
				text_result.setText(context.getResources().getString(res));
				
				toast = new Toast(context.getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
			}else{
				TextView text_result = (TextView) toast.getView().findViewById(R.id.text_result);
				text_result.setVisibility(View.VISIBLE);
				text_result.setText(context.getResources().getString(res));
			}
			toast.show();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Cancels only the shared short toast; the field stays set, so the next short toast reuses the
	 * same instance.
	 */
	public static void cancelToast(){
		try {
			if(toast != null){
				toast.cancel();
			}
		} catch (Exception e) {
		}
	}
}
