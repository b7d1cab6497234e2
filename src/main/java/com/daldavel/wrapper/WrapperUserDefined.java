package com.daldavel.wrapper;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.daldavel.customdialog.CustomDialog;
import com.daldavel.customdialog.IPostWebView;
import com.daldavel.customdialog.PostWebView;
import com.daldavel.customdialog.WebViewDialog;
import com.daldavel.derbyday.network.NetworkProcessor;
import com.daldavel.derbyday.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.derbyday.normal.freefull.google.global.android.common.R;
import com.daldavel.hub2.Hub2AvatarManager;
import com.daldavel.peppermint.HubBridge;
import com.daldavel.peppermint.Peppermint;
import com.daldavel.peppermint.PeppermintCallback;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Static bridge between the native game code and the Android UI. Every member is static, so the
 * instance from getInstance only serves setActivity. Most methods use activity or wrapperView
 * without a null check, so setActivity must run before any of them.
 */
public class WrapperUserDefined {
	
	// this is Wrapper class for re-configuration
	private static final int LOADING_ANIMATION_BLACK = 0;
	private static final int LOADING_ANIMATION_WHITE = 1;
	static int VersionCode;
	
	static MainActivity activity = null;
	static GLSurfaceView wrapperView = null;
	
	private static WrapperUserDefined wrapperUserDefined = new WrapperUserDefined();
	static ZipResourceFile expansionFile;
	static AssetFileDescriptor expansionFD = null;
	static FileDescriptor fd = null;
	/**
	 * Size of the single shared bitmap that MakeTextImage draws into. MakeTextImage caps the
	 * texture height at TEX_HEIGHT.
	 */
	private static int TEX_WIDTH = 2048;
	private static int TEX_HEIGHT = 1024;
	private static int[] pixelBuffer = null;
	private static Bitmap txtImg = null;
	private static Canvas canvas = null;
	private static Paint paint = null;	
	private static String AppVersion = null;	
	public static ImageView logoImageView = null;
	public static ImageView loadingView = null;
	public static AnimationDrawable loadingAnimation = null;
	public static LinearLayout mblock = null;
	private static CustomDialog LoadingDialog = null;
	private static String strPatchContentPath = null;
	/**
	 * Written from the Content-Length of the latest DownLoadPatchFileFunc call. DownLoadPatchFile
	 * reads it back to check the size of the file on disk.
	 */
	private static int lenghtOfPatchFile = 0;
	public static boolean blnNetworkReturnAvailable = true;
	private static boolean blnExitButtonClicked = false;
	
	public static boolean blnExitPopup = false;
	static String STR_ITEM_AMOUNT = null;
	static public native void nativeEffectSoundLoad(String strFileName); 
	static public native void nativeThreadCallAvatarDrawFlag(String i64UserID);   

	static AssetManager DerbyAssetManager = null;

	public static WrapperUserDefined getInstance(){
		return wrapperUserDefined;
		
	}
	
	/*
	 *   setActivity(MainActivity _activity, GLSurfaceView _wrapperView) 
	 *   Functions relate _activity and GLSurfaceView of your activity class.
	 *
	 *	 Parameters)
	 *	 _activity : your activity object, _wrapperView : your GLSurfaceView object	    
	 *	 
	 */
	
    public void setActivity(MainActivity _activity, GLSurfaceView _wrapperView){
		
		// These are static fields, so the values are shared by the whole process, not held per
		// instance.
		this.activity = _activity;  
		this.wrapperView = _wrapperView;


		try {
			// If the package lookup fails, VersionCode stays 0 and that 0 is used for the
			// expansion lookup below.
			VersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			System.out.println(e.toString());
		}
	
		try {
			// The version code is passed as both the main and the patch expansion version. On
			// IOException, expansionFile stays null. GetAPKExpansionDescriptor checks for that;
			// UnPackageFiles does not.
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(activity, VersionCode, VersionCode);
		} catch (IOException e) {
			System.out.println(e.toString());
		}
		
	}
    
    /*
     *	YOUR_CUSTOM_FUNCTION()
     * 
     *	This is your own custom function. 
     */ 
    
    public static void YOUR_CUSTOM_FUNCTION(){

    	System.out.println("THIS IS YOUR_CUSTOM_FUNCTION()!!!!!!");
    }
    
    static void GetAssetFolderList()
    {
    	DerbyAssetManager = activity.getAssets();
    	displayFiles(DerbyAssetManager, WrapperData.GAME_ASSETS_PATH);
    	
    }
    
    static void displayFiles(AssetManager mgr, String path) 
    {
    	try {
    		String[] list;
    		list = mgr.list(path);
    		if(list!=null){
    			
    			for(int i=0; i<list.length; ++i)
        		{
        			// Drops the last four characters of each asset name and keeps the rest only if
        			// it then ends in ".ogg". For example, "hit.ogg.dat" becomes "hit.ogg". A name
        			// shorter than four characters throws StringIndexOutOfBoundsException, which
        			// the IOException catch does not cover.
        			String strFileName = list[i].substring(0, list[i].length()-4);
        			// Names starting with "BG_" are not passed to nativeEffectSoundLoad.
        			if(strFileName.endsWith(".ogg") && !strFileName.startsWith("BG_"))	
        				nativeEffectSoundLoad(strFileName);
        			
        		}
    		}
    		
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
	}
    

	/*
	 * 	public static void ShowInAppConfirmPopup(String _ItemAmount) 
	 * 	
	 * If you want to make a own custom popup which check for buying item, call this function.
	 * 
	 * After check for buying item, call InAppConfirmPopupAgreed() function.  
	 * Else you don't want to use this function, just do whatever you want.
	 * 
	 *  Parameters)
	 * _ItemAmount : string of number
	 */
	
	public static void ShowInAppConfirmPopup(String _ItemAmount) {
		
		// Kept in a static field because the second confirmation dialog, built in
		// ClickToInAppConfirm_1ST, reads the amount again.
		STR_ITEM_AMOUNT = _ItemAmount;
		
		activity.runOnUiThread(new Runnable () {   
			public void run() {  
				
				// First step of a two-dialog purchase chain. The positive button opens a second
				// dialog, and only that dialog's positive button reaches InAppConfirmPopupAgreed.
				AlertDialog tmpConfirmDialog = new Builder(activity).setCancelable(true).setPositiveButton("구매", ClickToInAppConfirm_1ST).setNegativeButton("취소", null).create();
				
				TextView dialogMsg = new TextView (activity);

				dialogMsg.append("본 아이템 구매시 " + STR_ITEM_AMOUNT + "의 ");

				SpannableStringBuilder sp = new SpannableStringBuilder("정보이용료와 ");
				// The span end (5) must not exceed the text length, or setSpan throws. Check it
				// whenever this text changes.
				sp.setSpan( new ForegroundColorSpan(Color.rgb(255, 100, 100)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				dialogMsg.append(sp); sp.clear();

				dialogMsg.append("\n소정의 통화료가 부과됩니다.");
				dialogMsg.append("\n\n*구매 진행 중에는 게임을 종료하지 마세요.");
				dialogMsg.append("\n*캐시형 아이템은 구매 후\n 7일 이내의 미사용분에 대해 청약철회가 가능합니다. ");
				
				dialogMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				
				tmpConfirmDialog.setView(dialogMsg);
				
				tmpConfirmDialog.show(); 
			} 
			});  
	}

	/*
	 * 	public static void PatchAgreePopupDone() 
	 * 
	 *  Parameters)
	 * 	None
	 * 
	 * Called on the GL thread once the user has agreed to the patch download. 
	 *  
	 */
	
	public static void PatchAgreePopupDone() {
				
		nativePatchAgreePopupDone();			
	}
	
	/*
	 * 	public static void InAppConfirmPopupAgreed() 
	 * 	
	 * After check for buying item, call InAppConfirmPopupAgreed() function to notify the native code.  
	 * Else you dont want to use this function, just do whatever you want.
	 * 
	  *  Parameters)
	 * None
	 */
	
	public static void InAppConfirmPopupAgreed() {
		
		// Reached from a dialog click on the UI thread, not through wrapperView.queueEvent.
		nativeInAppConfimAgreeComplete();	
	}

	/*
	 * 	public static boolean IsOtherSound() 
	 * 
	 * 	return false if there isn't any in your os music etc. 
	 * 	This function to check the state of music playing  
	 *  Parameters
	 *  None
	 */
	
	public static boolean IsOtherSound(){
			
			AudioManager am = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			
			// True while any app is playing audio through the music stream, including this one.
			return am.isMusicActive(); 
		}
	
	/*
	 * 	public static String getDeviceIdentifier()
	 * 	 
	 * 	Get your device's android ID, padded in front with zeros to 16 characters. 
	 * 	return Your device's ID, we don't recommend change length of this value.
	 * 
	 *  Parameters
	 *  None
	 */
	
	public static String getDeviceIdentifier() {
		String androidID = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
		
		int length = androidID.length();
		final int DEVICE_ID_LENGTH = 16;

		// IDs shorter than 16 characters get leading zeros. For example, a 15-character ID becomes
		// "0" plus the ID. Longer IDs are returned unchanged.
		if (length < DEVICE_ID_LENGTH){

			int addZero = DEVICE_ID_LENGTH - length;

			for(int i = 0; i < addZero; i++){

				//Pad the front of the string with ZERO
				androidID = "0" + androidID;
			}
		}

		return androidID;

	}
	
	/*
	 * 	public void OpenUrlLink(string Url) 
	 * 	If you want to open a url link in your device's internet app ( open from device's browser ), call this function.
	 * 
	 *  Parameters
	 *  Url : url string
	 */
	
	public static void OpenUrlLink(String strOpenUrl) { 
		
		Intent openWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strOpenUrl)); 
		activity.startActivity(openWebIntent);
	}
	
	/*
	 * 	public void MakeExitPopup()  
	 * 	This functions use popup dialog for exit.
	 *  Before exit, call this function for notice proper senario
	 *  
	 * 	Parameters
	 *  None
	 */

	public static void MakeExitPopup()
	{
		activity.runOnUiThread(new Runnable(){   
			public void run(){  
				
				// Stops a second exit dialog from opening while one is already showing.
				if(blnExitPopup==false)
				{
					blnExitPopup = true;
					
					String resMsg = activity.getResources().getString(R.string.Exit_String);
					
					AlertDialog tmpConfirmDialog = new Builder(activity).setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
							.setMessage(resMsg).setCancelable(true)
							.setPositiveButton(activity.getResources().getString(R.string.Exit_Button), ClicktoExit).setNegativeButton(activity.getResources().getString(R.string.Go_Button), ClicktoMoreGame).create();

					// Both listeners clear the flag. Cancel covers back or outside taps, and
					// dismiss covers the buttons. If either were missing, no further exit dialog
					// could ever open.
					tmpConfirmDialog.setOnCancelListener(new OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							blnExitPopup = false;		
						}
					});
					
					tmpConfirmDialog.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							blnExitPopup = false;		
						}
					});
					tmpConfirmDialog.show(); 		
				}				
			} });	
	}

	/*
	 * 	public static void MakePatchAgreePopup()
	 * 	Asks the user to agree to the patch download.
	 *  Yes continues the patch, No exits the game.
	 */

	public static void MakePatchAgreePopup()
	{
		activity.runOnUiThread(new Runnable(){   
			public void run(){  
				
				String Msg = activity.getResources().getString(R.string.PatchAgreeMsg);
				
				// Not cancelable, so the user must choose. "No" uses the same exit handler as the
				// exit dialog.
				AlertDialog tmpConfirmDialog = new Builder(activity).setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setCancelable(false)
						.setPositiveButton(activity.getResources().getString(R.string.Yes_Button), ClickToAgreeWIFI).setNegativeButton(activity.getResources().getString(R.string.No_Button), ClicktoExit).create();
				
				TextView dialogMsg = new TextView (activity);
				
				dialogMsg.append(Msg);
				
				dialogMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				
				tmpConfirmDialog.setView(dialogMsg);
				
				tmpConfirmDialog.show(); 
			} });
	}

	static DialogInterface.OnClickListener ClicktoExit = new DialogInterface.OnClickListener()
	{

		public void onClick(DialogInterface dialog, int whichButton) {
            // Game-thread
			wrapperView.queueEvent(new Runnable(){
				
				public void run()
				{
					FinishButtonClicked();	
				}
				
			});
		}
	};


	static DialogInterface.OnClickListener ClicktoMoreGame = new DialogInterface.OnClickListener()
	{

		public void onClick(DialogInterface dialog, int whichButton) {
			Peppermint peppermint = HubBridge.getPeppermint(); 
			
			// When no instance is available, the button only closes the dialog.
			if(peppermint != null) { 
				peppermint.showDialog("game", new PeppermintCallback() {
			
			@Override 
			public void run(JSONObject jsonString) { }
			 });  
			} 
		}
	};
	
	
	private static DialogInterface.OnClickListener ClickToInAppConfirm_1ST = new DialogInterface.OnClickListener()
	{

		public void onClick(DialogInterface dialog, int whichButton) {
			 
			activity.runOnUiThread(new Runnable () {   
				public void run() {  
					
					AlertDialog tmpConfirmDialog = new Builder(activity).setCancelable(true).setPositiveButton("구매", ClickToInAppConfirm_2ND).setNegativeButton("취소", null).create();
					
					TextView dialogMsg = new TextView (activity);

					SpannableStringBuilder sp = new SpannableStringBuilder("실제 현금");
					// The span end (5) must not exceed the text length, or setSpan throws.
					sp.setSpan( new ForegroundColorSpan(Color.rgb(255, 100, 100)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					dialogMsg.append(sp); sp.clear();

					dialogMsg.append(" " + STR_ITEM_AMOUNT + "의 추가 ");

					sp.append("정보이용료");
					sp.setSpan( new ForegroundColorSpan(Color.rgb(255, 100, 100)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					dialogMsg.append(sp); sp.clear();

					dialogMsg.append("\n(통화료 별도)가 부과됩니다.\n구매하시겠습니까?\n('구매' 선택시 구매 완료)\n\n");
					
					sp.append("*결제하신 금액은 익월 요금 고지서에\n합산 청구됩니다.");
					// The hard-coded end (30) must stay within the length of the appended text, or
					// setSpan throws.
					sp.setSpan( new ForegroundColorSpan(Color.rgb(255, 100, 100)), 0, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);						
					dialogMsg.append(sp); sp.clear();
					
					dialogMsg.setGravity(Gravity.CENTER_HORIZONTAL);
					
					tmpConfirmDialog.setView(dialogMsg);
					
					tmpConfirmDialog.show(); 
				} 
				});  
			
		
		}
	};
	
	static DialogInterface.OnClickListener ClickToInAppConfirm_2ND = new DialogInterface.OnClickListener()
	{

		public void onClick(DialogInterface dialog, int whichButton) {
			
			InAppConfirmPopupAgreed();

		}
	};
	
	private static DialogInterface.OnClickListener ClickToAgreeWIFI = new DialogInterface.OnClickListener()
	{

		public void onClick(DialogInterface dialog, int whichButton) {
			
			activity.runOnUiThread(new Runnable () {   
				public void run() {  
										
					// The dialog is dismissed on the UI thread first. The native agree callback is
					// then queued on the GL thread.
					dialog.dismiss();
					wrapperView.queueEvent(new Runnable(){

						public void run() {
							
							PatchAgreePopupDone();
							
						}});
					
				} 
			});
		}	
	};
	
	
	
	/*
	 * 	public static boolean isLatin(Character c)
	 * 	It is function for verify of English words.
	 * 	If c type is basic english words, return true, else return false
	 * 	
	 * 	Parameters
	 *  c : single java Character object   
	 */
	public static boolean isLatin(Character c   ){  
			
			int code = c  ;
			// The hyphen is excluded, so a line may break after it. The accepted ranges are the
			// Unicode blocks Basic Latin through Latin Extended-B (U+0000–U+024F), Latin Extended
			// Additional (U+1E00–U+1EFF), Latin Extended-C (U+2C60–U+2C7F) and Latin Extended-D
			// (U+A720–U+A7FF). Digits, punctuation and ASCII whitespace also fall in the first
			// range. A null argument throws on unboxing.
			return  '-' != c.charValue() &&
					((code>=0&&code<=591) ||
					(7680<=code&&code<=7935)||
					(11360<=code&&code<=11391) ||
					(42784<=code&&code<=43007));
					
		}
	
	
	public  static int nPreviousCursorPosition = 0;	
	/*
	 *  public static int GetAvailableIndexOfEditText() 
	 * 	Return available EditText index from the activity.
	 * 
	 *  Parameters
	 *  None 
	 */
	public static int GetAvailableIndexOfEditText() { 

		// Resetting this makes the next checkLengthAndConvert call treat the cursor as moving
		// forward, so that call is not taken for a deletion.
		nPreviousCursorPosition = 0; 
		
		return activity.GetAvailableIndexOfEditText();

	}
	
	
	
	/* 
	 *  public static void setTextHintAndReturnType(String textHint, int textHandler, int nReturnKeyType) 
	 * 	This function need to emulate real EditText box of your PC system. 
	 *  This function relate to checkLengthAndConvert,RemoveSpaceCharacter functions.
	 * 
	 *  Parameters
	 *  textHint : string of hind of EditText 
	 *  textHandler : EditText box index for object finding
	 *  nReturnKeyType : flags of EditText for keyboard keys
	 */
	public static void setTextHintAndReturnType(String textHint, int textHandler, int nReturnKeyType)
	{
		activity.setTextHintAndReturnType(textHint, textHandler, nReturnKeyType);
	};
	
	/*
	 * 	public static String checkLengthAndConvert(String currentText, int nMaxLength, int nHandle, int checkFlag)
	 * 	Checks String typed into EditText
	 * 	This function relate to setTextHintAndReturnType,RemoveSpaceCharacter functions.
	 * 	String must be checked which OnTextChange every time user insert data from EditText.
	 * 	Before that value will be reflected from EditText, call this function.
	 * 	You can change the checks by checkFlag. 
	 * 		0x0001 : count Korean characters as one character
	 * 		0x0010 : allow numbers
	 * 		0x0100 : allow special characters
	 * 		0x1000 : allow blank
	 *  
	 *  If the input string is valid and unchanged, function returns null.
	 *  If the input string is not valid, function will cut off string and return.
	 *  In the above case, You should send the return value to EditText box immediately after function call. 
	 * 
	 *  Parameters
	 *  currentText : string of inserted data from EditText
	 *  nMaxLength  : max length of input. Korean will be seen as 2 chars unless 0x0001 is set
	 *  nHandle     : EditText index for handling
	 *  checkFlag   "|" flag to add (use | )
	 */
	public static String checkLengthAndConvert(String currentText, int nMaxLength, int nHandle, int checkFlag) {

		if (currentText == null)
		{
			return null;
		}
				
		boolean blnIgnoreKorean = true;
		boolean blnAllowNumber = false;
		boolean blnAllowSpecialCharacter = false; 
		boolean blnAllowSpace = false;
		
		String strInputedStr = null;
		int nCursorPosition = activity.getEditTextInputCurPosition(nHandle);
		
		// A cursor at 0 or below means there is no character before it to check, so nothing
		// changes.
		if (nCursorPosition <= 0) 
		{
			return null;
		}
		
		// Text longer than nMaxLength is cut at nMaxLength and the cursor is moved to the end.
		// This happens before any character checks.
		if( currentText.length() > nMaxLength )
		{
			currentText = currentText.substring(0, nMaxLength);
			activity.setEditTextInputCurPosition(nHandle, nMaxLength);
			return currentText;
		}
		
		// A cursor that moved backwards is taken as a deletion. The position is recorded and
		// nothing is changed.
		if(nPreviousCursorPosition> nCursorPosition)
		{
			if(nCursorPosition>0)
				nPreviousCursorPosition = nCursorPosition;
			
			return null;
		}
		else
			nPreviousCursorPosition = nCursorPosition;		
		
		// The character just before the cursor is the one treated as just typed. With the cursor
		// at or past the end, it is the last character.
		if (nCursorPosition >= currentText.length()) 
		{
			strInputedStr = currentText.substring(currentText.length()-1, currentText.length());  
		} 
		else 
		{
			strInputedStr = currentText.substring(nCursorPosition-1, nCursorPosition); 
		}
				
		// The flags are separate hex digits, not adjacent bits. For example, 0x1011 allows spaces
		// and numbers and counts Korean as one character.
		blnIgnoreKorean = ((checkFlag&0x0001) == 0) ?  false : true;		
		blnAllowNumber = ((checkFlag&0x0010) == 0) ?  false : true;
		blnAllowSpecialCharacter = ((checkFlag&0x0100) == 0) ?  false : true;
		blnAllowSpace = ((checkFlag&0x1000) == 0) ?  false : true;
		
		if (!blnAllowSpace && " ".equalsIgnoreCase(strInputedStr) ) 
		{
			int nCursorPos = activity.getEditTextInputCurPosition(nHandle);
			String postStr;
			String tailStr;
 
			// A rejected character is removed from inside the text and the cursor steps back by
			// one. For example, "ab1c" with the cursor at 3 and numbers not allowed becomes "abc"
			// with the cursor at 2. At the end of the text, the last character is dropped instead.
			if (nCursorPos < currentText.length() && nCursorPos > 0 ) 
			{
				postStr = currentText.substring(0, nCursorPos-1);
				tailStr = currentText.substring(nCursorPos, currentText.length() );
				currentText = postStr+tailStr;
				activity.setEditTextInputCurPosition(nHandle, nCursorPos-1);
			} 
			else 
			{
				currentText = currentText.substring(0, currentText.length()-1 );
			}
		}
		else if (!blnAllowNumber && Pattern.matches("[0-9]", strInputedStr))
		{
			int nCursorPos = activity.getEditTextInputCurPosition(nHandle); 
			String postStr;
			String tailStr;
			if (nCursorPos < currentText.length() && nCursorPos > 0 ) 
			{
				postStr = currentText.substring(0, nCursorPos-1 );
				tailStr = currentText.substring(nCursorPos, currentText.length() );
				currentText = postStr+tailStr;
				activity.setEditTextInputCurPosition(nHandle, nCursorPos-1);
			} 
			else 
			{
				currentText = currentText.substring(0, currentText.length()-1 );
			}
		}		
		else if (!blnAllowSpecialCharacter && 
				!Pattern.matches("[a-z]", strInputedStr) && !Pattern.matches("[A-Z]", strInputedStr) &&
				!Pattern.matches("[0-9]", strInputedStr)   &&
				!Pattern.matches("[ㄱ-ㅎㅏ-ㅣ가-힣]", strInputedStr) &&
				!" ".equalsIgnoreCase(strInputedStr) &&
				!Pattern.matches("[あ-ゞ]", strInputedStr) &&
				!Pattern.matches("[ァ-ヶ]", strInputedStr) &&
				!Pattern.matches("[一-龠]", strInputedStr)) 
		{  
			
			// Reached only for a character outside ASCII letters, ASCII digits, the space, the
			// Hangul, hiragana and katakana ranges, and the listed CJK ideograph range.
			int nCursorPos = activity.getEditTextInputCurPosition(nHandle); 
			String postStr;
			String tailStr;
			if (nCursorPos < currentText.length() && nCursorPos > 0 ) 
			{
				postStr = currentText.substring(0, nCursorPos-1);
				tailStr = currentText.substring(nCursorPos, currentText.length() );
				currentText = postStr+tailStr;
				activity.setEditTextInputCurPosition(nHandle, nCursorPos-1);
			} 
			else 
			{
				currentText = currentText.substring(0, currentText.length()-1 );
			}
		} 		
		else if (blnIgnoreKorean) 
		{		
			// An nMaxLength of 0 turns this length check off.
			if( nMaxLength != 0 && currentText.length() > nMaxLength)
			{
				int nCursorPos = activity.getEditTextInputCurPosition(nHandle);
				String postStr;
				String tailStr;
				
				if (nCursorPos < currentText.length() && nCursorPos > 0 ) 
				{
					postStr = currentText.substring(0, nCursorPos-1);
					tailStr = currentText.substring(nCursorPos, currentText.length() );
					currentText = postStr+tailStr;
					activity.setEditTextInputCurPosition(nHandle, nCursorPos-1);
				} 
				else 
				{
					currentText = currentText.substring(0, currentText.length()-1 );
				}
			}
			else
			{
				return null;
			}
		}
		else 
		{

			// Weighted count: a Hangul character counts as 2 and anything else as 1. For example,
			// with nMaxLength 5, "가나a" counts as 5 and is kept, while "가나ab" counts as 6 and loses
			// the typed character.
			String str = currentText;
			StringBuffer strBufText = new StringBuffer();
			int strLength = 0;

			for (int j=0; j < str.length(); j++){

				char c = str.charAt(j);
				
				if( !Pattern.matches("[ㄱ-ㅎㅏ-ㅣ가-힣]", str.subSequence(j,j+1)) )
				{			
					strLength = strLength + 1;
				}
				else
				{
					strLength = strLength + 2;
				}

				strBufText.append(c);

				// Stops at the first position where the running count passes the limit and removes
				// only the character before the cursor.
				if (strLength > nMaxLength)
				{
					int nCursorPos = activity.getEditTextInputCurPosition(nHandle);
					String postStr;
					String tailStr;
					if (nCursorPos < currentText.length() && nCursorPos > 0 ) 
					{
						postStr = currentText.substring(0, nCursorPos-1);
						tailStr = currentText.substring(nCursorPos, currentText.length() );
						currentText = postStr+tailStr;
						activity.setEditTextInputCurPosition(nHandle, nCursorPos-1);
					}
					else
					{
						currentText = currentText.substring(0, currentText.length()-1);						
					}
					return currentText;
				}
			}
			return null;
		}		
		return currentText;
		
	}
	
	
	
	/*
	 * 	public static String RemoveSpaceCharacter(String  currentText, int nHandle) 
	 * 	Checks String typed into EditText
	 * 	This function relate to setTextHintAndReturnType,checkLengthAndConvert functions.
	 * 	String must be checked which OnTextChange every time user insert data from EditText.
	 * 	Before that value will be reflected from EditText, call this function.
	 * 	If there isn't empty character, function will return null. 
	 * 	In this case, You don't need to modify editText.
	 * 	
	 * 	In normal case, function will return string without empty character. 
	 *  You should send the return value to EditText box immediately after function call.
	 * 
	 *  Parameters
	 *  currentText : string of inserted data from EditText
	 *  nHandle : EditText index for handling
	 */
	public static String RemoveSpaceCharacter(String  currentText, int nHandle) { 

	    // \p{Space} matches space, tab, newline, vertical tab, form feed and carriage return.
	    String retString = currentText.replaceAll("\\p{Space}", "");

	    // A null return means there was nothing to remove. Passing null in throws here.
	    if (retString.equals(currentText)) 
	    {
	    	return null;
	    }

	    int nCursorPos = activity.getEditTextInputCurPosition(nHandle);

	    // The cursor moves back by only one position, however many characters were removed.
	    if (nCursorPos < currentText.length() && nCursorPos > 0)
	    	activity.setEditTextInputCurPosition(nHandle, nCursorPos-1);

	    return retString;
	}
	
	/*
	 * 	public static String RemoveLineCharacter(String  currentText, int nHandle) 
	 * 	Checks String typed into EditText
	 * 	This function relate to setTextHintAndReturnType,checkLengthAndConvert functions.
	 * 	String must be checked which OnTextChange every time user insert data from EditText.
	 * 	Before that value will be reflected from EditText, call this function.
	 * 	If there isn't line change character, this function will return null. 
	 * 	In this case, You don't need to modify editText.
	 * 	
	 * 	In normal case, function will return string with line change characters replaced by spaces. 
	 *  You should send the return value to EditText box immediately after function call.
	 * 
	 *  Parameters
	 *  currentText : string of inserted data from EditText
	 *  nHandle : EditText index for handling
	 */

	public static String RemoveLineCharacter(String  currentText, int nHandle) {
		// Each CR or LF becomes one space, so the length is unchanged. For example, "a\r\nb"
		// becomes "a  b".
		String retString = currentText.replaceAll("[\n\r]", " ");

		if (retString.equals(currentText)) {
			return null;
			
		}
		int nCursorPos = activity.getEditTextInputCurPosition(nHandle);
		if (nCursorPos < currentText.length() && nCursorPos > 0 ) {
			//텍스트에 변화가 있을시 cursorPos를 지정 해 줘야 함
			activity.setEditTextInputCurPosition(nHandle, nCursorPos-1);
		}
	
		return retString;

	}

	/*
	 * 	public static String RemoveSpecialCharacter(String  currentText, int nHandle) 
	 * 	Checks String typed into EditText
	 * 	This function relate to setTextHintAndReturnType,checkLengthAndConvert functions.
	 * 	String must be checked which OnTextChange every time user insert data from EditText.
	 * 	Before that value will be reflected from EditText, call this function.
	 * 	If there isn't special character, this function will return null. 
	 * 	In this case, You don't need to modify editText.
	 * 	
	 * 	In normal case, function will return string without special character. 
	 *  You should send the return value to EditText box immediately after function call.
	 * 
	 *  Parameters
	 *  currentText : string of inserted data from EditText
	 *  nHandle : EditText index for handling
	 */


	public static String RemoveSpecialCharacter(String  currentText, int nHandle) {
		// \p{Punct} covers ASCII punctuation only. Non-ASCII symbols are left in place.
		String retString = currentText.replaceAll("\\p{Punct}", "");
	
		if (retString.equals(currentText)) {
			return null;
		}
		
		int nCursorPos = activity.getEditTextInputCurPosition(nHandle);
		if (nCursorPos < currentText.length() && nCursorPos > 0)
			activity.setEditTextInputCurPosition(nHandle, nCursorPos-1);
			
		return retString;	
	}
	/*
	 * 	public static String GetRemoveSpaceStr(String  currentText)
	 * 	Remove All Space,
	 */
	public static String GetRemoveSpaceStr(String  currentText)
	{
		return currentText.replaceAll("\\p{Space}", "");
	}
	/*
	 * 	public static void RemoveDaldavelLogoImageView() 
	 * 	Hides logo image to close "daldavel" logo when no task on the game 
	 *  
	 */

	public static void RemoveDaldavelLogoImageView() {

			activity.runOnUiThread(new Runnable(){   
				public void run(){  

				
				logoImageView.setVisibility(View.GONE);
				
			} });	
	}
	
	/*
	 * 	public static void ShowLoading(int color, boolean blnshow, boolean blnstart)
	 * 	Shows or hides the loading animation
	 *  
	 *  Parameters
	 *  color : 0 (LOADING_ANIMATION_BLACK) or 1 (LOADING_ANIMATION_WHITE)
	 * 	blnshow : show the animation when true, hide it when false
	 *	blnstart : start the animation when true, stop it when false 					
	 */
	public static void ShowLoading(final int color, final boolean blnshow, final boolean blnstart) {

			activity.runOnUiThread(new Runnable(){   
				public void run(){  
					// The views are looked up again on every call, so the fields always hold the
					// current layout's views.
					mblock = (LinearLayout)activity.findViewById(R.id.Block);
					
					// Hides the view of the previous color before possibly switching to the other
					// one.
					if( loadingView != null )
						loadingView.setVisibility(View.GONE);
													
					if( color == LOADING_ANIMATION_BLACK )
					{
						loadingView = (ImageView)activity.findViewById(R.id.loadingB);
						loadingView.setClickable(false);
						loadingView.setBackgroundResource(R.anim.loadingflow);
					}
					else
					{
						loadingView = (ImageView)activity.findViewById(R.id.loadingW);
						loadingView.setClickable(false);
						// ImageView.setAlpha(int) takes 0–255, so 50 is roughly 20% opacity.
						loadingView.setAlpha(50);
						loadingView.setBackgroundResource(R.anim.loadingflow_w);
					}
									
					loadingView.setVisibility(View.GONE);					
				
					
					if (blnshow){
						
						mblock.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.VISIBLE);
						
						// Valid only because the background was just set from an animation
						// resource, as it is for hiding below.
						loadingAnimation = (AnimationDrawable)loadingView.getBackground();
						
						if (blnstart){
							loadingAnimation.start();
						}else{
							loadingAnimation.stop();
						}
					}
					else{
						
						mblock.setVisibility(View.GONE);
						loadingAnimation = (AnimationDrawable)loadingView.getBackground();
						loadingAnimation.stop();
						loadingAnimation.setVisible(false, blnstart);
						loadingView.setVisibility(View.GONE);
					}
					
				} });
	};
	
	/*
	 * 	public static void ChangeDaldavelLogoView() 
	 * 	Change daldavel logo image to new image 
	 */

	public static void ChangeDaldavelLogoView() {
		
		activity.runOnUiThread(new Runnable(){   
			public void run(){   		
				

					logoImageView.setVisibility(View.GONE);
				    logoImageView = (ImageView)activity.findViewById(R.id.imageViewAllUser);
					logoImageView.setVisibility(View.VISIBLE);
					   
			} });
	}	

	/*
	 * 	public static void IndicatorShow(boolean blnShow) 
	 * 	Shows or hides the loading indicator.
	 * 	The black animation is used while the logo image is visible, the white one otherwise.
	 * 
	 *  Parameters
	 * 	blnShow : show the indicator when true, hide it when false
	 */	
	
	public static void IndicatorShow(boolean blnShow) {

			activity.runOnUiThread(new Runnable(){   
				public void run(){  
					// ShowLoading posts again with runOnUiThread. Called from the UI thread, that
					// runs immediately.
					if( logoImageView.getVisibility() == View.VISIBLE )
						ShowLoading( LOADING_ANIMATION_BLACK, blnShow, true);
					else
						ShowLoading( LOADING_ANIMATION_WHITE, blnShow, true);	
				} });
	}
	
	/**
	 * Copies in 1 KB chunks until end of stream. Neither stream is closed here.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		   
        byte[] buffer = new byte[1024];
 
        while (true) {
            int read = in.read(buffer);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
        }
    }     
	
	/*
	 * 	public static String getCachePath() 
	 * 	Give the path where the patch to save your file is
	 *  
	 *  Parameters
	 * 	None
	 */	

	public static String getCachePath() {
        File dir;
        
        String dirAttach = "PatchDir";
        
        // Uses the app's external files directory when storage is mounted, otherwise the app's
        // private internal directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	
            File sdCard = activity.getExternalFilesDir(null);

            dir = new File(sdCard.getPath() + "/" + dirAttach);
        } else {          
        	dir = activity.getDir(dirAttach, Context.MODE_PRIVATE);
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        // Always ends in "/". Callers that add another "/" still get a usable path, because
        // java.io.File collapses duplicate separators.
        return dir.getPath() + "/";
        
	}	 
	
	
	public static void FinishButtonClicked(){
		
		nativeExitButtonClicked();
	}	 
	
	private static ProgressDialog DownloadDialog = null;
	private static int nDownloadFileNumber = 0;
	private static int nCurrentDownloadFileNumber = 1;
	
	static boolean isDownloadDialog()
	{
		// Progress updates are dropped until ShowDownloadDialog has created the dialog with a
		// nonzero file count.
		return ((DownloadDialog == null) || (nDownloadFileNumber == 0)) ? false : true;
	}
	static void updateDownloadDialog(final int nCurrentProgress)
	{
		if(isDownloadDialog())
		{
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() 
				{
					try 
					{
						DownloadDialog.setProgress(nCurrentProgress);
						
						// Reaching 100% moves the counter to the next file, capped at the total.
						// For example, with 3 files, finishing the first shows "2 / 3" and
						// finishing the third stays at "3 / 3".
						if(nCurrentProgress >= 100)
						{
							nCurrentDownloadFileNumber = (nCurrentDownloadFileNumber < nDownloadFileNumber) ? nCurrentDownloadFileNumber + 1 : nDownloadFileNumber;
							DownloadDialog.setMessage("Download Files ( " + nCurrentDownloadFileNumber + " / " + nDownloadFileNumber+ " )" );
						}	
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}					
				}});		
		}		
	}	
	static void ShowDownloadDialog(final int nDestFileNumber)
	{
		// The counts are set on the calling thread, while the dialog itself is created later on
		// the UI thread. Updates sent before that runnable has run are ignored by
		// isDownloadDialog.
		nDownloadFileNumber = nDestFileNumber;
		nCurrentDownloadFileNumber = 1;
		
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() 
			{		
				DownloadDialog = new ProgressDialog(activity); 
				DownloadDialog.setIcon(R.drawable.ic_launcher);
				DownloadDialog.setTitle(R.string.app_name);
				DownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	
				DownloadDialog.setCancelable(false);					
				DownloadDialog.setMax(100);					
				DownloadDialog.setMessage("Download Files( " + nCurrentDownloadFileNumber + " / " + nDownloadFileNumber + " )");
				DownloadDialog.setProgress(0);
				DownloadDialog.show();	
			}
		});		
	}
	static void RemoveDownloadDialog()
	{		
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				DownloadDialog.dismiss();
				
				// Resetting the count makes isDownloadDialog false, so late progress updates do
				// nothing.
				nCurrentDownloadFileNumber = 1;
				nDownloadFileNumber = 0;
				DownloadDialog = null;
			}});
	}	
	
	public static void CancelDownloadNewVersion() 
	{	
		// Nothing happens while strPatchContentPath is null. File.delete removes only a file or an
		// empty directory.
		if(strPatchContentPath != null)
		{
			File patchDir = new File(getCachePath() + strPatchContentPath);
            if(patchDir.exists())       	
        		patchDir.delete();
		}		
	}    
 
	public static int DownLoadPatchFileFunc(String strURL, String DestFileName)  { 
				
		// Stays 200 for any non-exception outcome, including non-200 responses that write no file.
		// Only an exception changes it to -1. DownLoadPatchFile therefore also checks the file on
		// disk.
		int responseVal = HttpURLConnection.HTTP_OK;		
		HttpURLConnection urlConn  = null;	
		FileOutputStream fout = null;
		
		try
		{
			URL url = new URL(strURL);     
					
			URLConnection urlConnection = url.openConnection();
					
			// A URL that does not give an HTTP connection fails the cast below and ends in the
			// catch, returning -1.
			if(urlConnection instanceof HttpURLConnection)
			{
			    urlConn = (HttpURLConnection)urlConnection;   
			}	
			else
			{
			    urlConn = (HttpsURLConnection)urlConnection;    
			}
			
			urlConn.setConnectTimeout(30000);

			int responseCode = urlConn.getResponseCode();	
			
			switch(responseCode)
			{
			    case HttpURLConnection.HTTP_OK:	//200
			    {	    			    			    	
			    	// -1 when the server sends no Content-Length.
			    	lenghtOfPatchFile = urlConn.getContentLength();   
			    	
			    	System.out.println("DestFileName : " + DestFileName + "  lenghtOfPatchFile = " + lenghtOfPatchFile);

	        				    	
	        		File patchDir = new File(getCachePath());    
	        		
	        		File patchFile = null;
	        		
	                if(patchDir.exists())
	                {     		                		
	                	patchFile = new File(patchDir, DestFileName);
	                	if(patchFile.exists())
	                		patchFile.delete();
	                }
	                else
	                {
	                	patchDir.mkdir();  
	                	patchFile = new File(patchDir, DestFileName);
	                }	     
	                
                	BufferedInputStream in = new BufferedInputStream(urlConn.getInputStream());
            		                		    
				    fout = new FileOutputStream(patchFile);
					
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					int progress_temp = 0;
					int progress = 0;
					
					while((count = in.read(data)) != -1) 
					{
						total += count;
						// Percent of the expected length. For example, 1024 of 2048 bytes gives
						// 50. A length of 0 throws ArithmeticException, which the catch turns into
						// -1.
						progress_temp = (int)(total*100/lenghtOfPatchFile);
						
						// The dialog advances only on exact multiples of 10. A chunk that jumps
						// past a multiple without landing on it skips that step.
						if( progress_temp%10 == 0 )  
						{			 
							if(progress != progress_temp)
							{
								progress = progress_temp;
								
								updateDownloadDialog(progress);
							}
						}
						fout.write(data, 0, count);	
					}
					
					in.close();   
	    			fout.flush();          
	    			fout.close();  
					
			        urlConn.disconnect();		    	   	
			    	break;
			    }
			    default:
			    {			    	
			    	break;
			    }		    	
			}			
		}		
		catch(Exception e)
		{
			e.printStackTrace();
			
			try
			{
				responseVal = -1;
				// Closing the connection also closes its input stream.
				if(urlConn != null) urlConn.disconnect();
				if(fout != null) fout.close();
			}
			catch(Exception e1)
			{				
				e1.printStackTrace();
			}		
		}		
				
		return responseVal;		
	}



	public static int DownLoadPatchFile(String strURL, String DestFileName)  {	
		
		int nRetValue = 0;
		
		int nAttempCnt = 0;
		
		// The patch content that CancelDownloadNewVersion removes
		strPatchContentPath = DestFileName;
			
		try
		{
	        // Any leftover file from an earlier run is removed before the first attempt.
	        File checkFile = new File(getCachePath() + "/" + DestFileName);
	        if(checkFile.isFile() && checkFile.exists())  
	        {
	        	checkFile.delete();
	        }	
	        
			// Up to 3 attempts. A failed attempt deletes its partial file.
			do		
			{				
				nAttempCnt++;	
				nRetValue = DownLoadPatchFileFunc(strURL, DestFileName);
				
		        File patchFile = new File(getCachePath() + "/" + DestFileName);				
				
				// Success needs a 200 result, a regular file, and a size equal to the announced
				// Content-Length.
				if ((nRetValue == HttpURLConnection.HTTP_OK) && patchFile.isFile() && (patchFile.length() == lenghtOfPatchFile)) 
				{
					return nRetValue;
				}
				else
				{
					patchFile.delete();					
				}
				
				if (nAttempCnt >= 3) 
				{
					nRetValue = -1;
					break;
				}
				
			}		
			while(true);
			
			// After three failures, this cleans up through CancelDownloadNewVersion and returns
			// -1.
			if(nRetValue != HttpURLConnection.HTTP_OK)
			{				
				CancelDownloadNewVersion();				
			}
		}		
		catch(Exception e)
		{
			e.printStackTrace();
			
			CancelDownloadNewVersion();			
		}
				
		return nRetValue;
	}  

	public static String getBase64(String str) {
		return WrapperUtility.encodeBase64(str); 
	}
	
	public static int UnPackageFiles(String strFileName){
		   
	   	 BufferedInputStream inStream = null;
	   	 BufferedOutputStream outStream = null;
	   	 try {
	        
	         File patchDir = new File(getCachePath()); 
			 
	         if(!patchDir.exists())      	
	         {
	         	patchDir.mkdir();
	         }
			 // The package is read from the APK expansion file. expansionFile must be non-null
			 // here, or the method returns 0.
			 AssetFileDescriptor assFD = expansionFile.getAssetFileDescriptor(strFileName + WrapperData.RES_NAME_APPEND);
		 	 inStream  = new BufferedInputStream(assFD.createInputStream());		 	 
		 	 
				// The buffer size comes from available(), and a single read call is expected to
				// fill it with the whole package.
				int i32FileSize = inStream.available();
				int i32Index = 0;
				int nFileIndex = 0;
				int nByteIndex = 0;
	
				byte[] byBuffer = new byte[i32FileSize];
				inStream.read(byBuffer, 0, i32FileSize);
	
				int i32FilePackageSize = 0;
				int i32FilePackageCount = 0;
				int i32FileHeaderType = 0;
				// The header is 10 bytes: package size (4), header type (2), file count (2), then
				// 2 bytes not read here. The offset table starts at byte 10.
				final int PACKAGEHEADERSIZE = 10;
				final int FILENAMESIZE = 64;
	
				// Package layout:
				//  4 bytes : package size
				//  2 bytes : header type
				//  2 bytes : file count
				//  file offset table (4 bytes each) from byte 10
				//  each file : 64 bytes name, 4 bytes size, data
				
				i32FilePackageSize = byteToInt(byBuffer , i32Index);
				i32Index+=4;
				
				i32FileHeaderType = byteToWord( byBuffer ,i32Index );
				i32Index+=2;

				i32FilePackageCount = byteToWord( byBuffer ,i32Index );
				i32Index+=2;
	
				final int nDataIndex = i32Index;
				
				System.out.println( getCachePath() + "/"+strFileName +"  unpackaging  Size:"+i32FilePackageSize + " Type:"+i32FileHeaderType+ " Count:"+i32FilePackageCount);
				
				for (nFileIndex = 0; nFileIndex < i32FilePackageCount; nFileIndex++) {
					
					nByteIndex = (nFileIndex * 4) + PACKAGEHEADERSIZE; // 헤더부터 파일 스타트 포지션 인덱스 벨류까지
					i32Index = nByteIndex;
					
					// Table values are offsets from the end of a table of count+1 four-byte
					// entries. For example, with 2 files and a table value of 0, the entry starts
					// at 10 + 3*4 = 22.
					int i32FileStartIndex = byteToInt(byBuffer , nByteIndex) + PACKAGEHEADERSIZE + (i32FilePackageCount + 1) * 4;
					nByteIndex += 4;
					
					// Each entry holds a 64-byte name, a 4-byte big-endian size, then the data.
					// Names are lowercased, and a name that resolves outside patchDir throws, so
					// the whole call returns 0.
					String strOutputFileName = byteToString(byBuffer, i32FileStartIndex,FILENAMESIZE);					
					
					i32Index = i32FileStartIndex + FILENAMESIZE;
					i32FileSize = byteToInt(byBuffer , i32Index);
	
					// 패키지에 포함된 버퍼에서 디스크로 파일 쓰기
					File outputFile = resolveInsideDir(patchDir, strOutputFileName.toLowerCase());
					outStream = new BufferedOutputStream(new FileOutputStream(outputFile));

					// The data starts right after the 4-byte size field.
					outStream.write(byBuffer, (i32Index + 4), i32FileSize);
					
					outStream.close();
				}
				inStream.close();
	
			} catch (Exception eException) {
				System.out.println("unpacking " + getCachePath() + "/"+strFileName +"error!!");
				eException.printStackTrace();
				try {
					if (inStream != null) inStream.close();
					if (outStream != null) outStream.close();
				} catch (IOException e) {
				}
				// Returns 0 on any failure. Files already written by earlier entries stay on disk.
				return 0;
			}
			return 1;

	}
	
	/**
	 * Canonicalizes both paths and requires the target to lie strictly below dir. For example,
	 * "../x" or an absolute path throws IOException.
	 */
	private static File resolveInsideDir(File dir, String name) throws IOException {
		File base = dir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid entry name: " + name);
		}
		return target;
	}
	
	/**
	 * Big-endian unsigned 16-bit value. For example, bytes 0x01 0x02 give 258.
	 */
	private static int byteToWord(byte[] parValue, int nIndex) {
		
		int rv = (parValue[nIndex  ] << 8) & 0xFF00;

		return (rv |= parValue[nIndex+ 1] & 0xFF);
		}
	
	/**
	 * Big-endian 32-bit value. The masks drop sign extension from the lower bytes, but a high byte
	 * of 0x80 or more still gives a negative int.
	 */
	private static int byteToInt(byte[] parValue, int nIndex) {

		int rv = (parValue[nIndex+ + 0] << 24) & 0XFF000000	;
		rv |= (parValue[nIndex + 1] << 16) & 0X00FF0000;
		rv |= (parValue[nIndex + 2] << 8)  & 0X0000FF00;

		return (rv |= parValue[nIndex + 3] & 0X000000FF);
	}
	/**
	 * Decodes with the platform default charset. trim() removes trailing NUL padding along with
	 * spaces.
	 */
	private static String byteToString(byte[] parValue, int nIndex,int i32Len) {
		byte[] byteBuffer = new byte[i32Len];
		for(int i = 0 ; i < i32Len ; i++)
		{
			byteBuffer[i] = parValue[nIndex+i];
		}
		
		// Decode the bytes as a trimmed string
		return new String(byteBuffer).trim();
	}
	
	public static void SetHttpReturnAvailable(boolean blnFlag)
	{
		blnNetworkReturnAvailable = blnFlag;
	}
	
		
	public void NetworkTaskReturn( final byte[] strData, final int nReturnCode, final int nKeyValue)
	{
		// While the flag is false, network results are dropped and never reach native code.
		if(blnNetworkReturnAvailable)
		{	
			nativeNetworkReturn(strData, nReturnCode, nKeyValue);
		}
	}
	
	public static void GameSuspendEventForNetworkThread(boolean blnFocus)
	{	
		NetworkProcessor networkProcessor = NetworkProcessor.getInstance();  
		networkProcessor.GameFoucusEventForNetworkProcessor(blnFocus);
	}
	
 
	public static void connectThrad(String url,String data,int timeOut, int keyValue, boolean cyper)
	{
		NetworkProcessor networkProcessor = NetworkProcessor.getInstance();
		networkProcessor.newNetworkPacket(url, data, timeOut, keyValue, cyper);
 
	}
	
	

	
	public static void RunResourceLoaderThread()
	{
		// Each call starts a new thread, so the native loader may run more than once at a time if
		// this is called again.
		Thread ResourceLoaderThread = new Thread()
		{
			public void run()
			{	
				nativeAndroidThreadResourceLoader();	
			}	
		};	
		
		ResourceLoaderThread.start();			
	}  
	

	public static native void nativeAndroidThreadResourceLoader();
	public static native void nativeNetworkReturn(byte[] strData, int nReturnCode, int nKeyValue);
	public static native void nativeExitButtonClicked();
	public static native void nativePatchAgreePopupDone();
	public static native void nativeInAppConfimAgreeComplete();
	
	
	public static String GetApplicationVersion()
	{		
		// Cached after the first successful lookup. On failure it returns null and retries on the
		// next call.
		if(AppVersion != null){			
            return AppVersion;
        }
		else{			
            try {
            	AppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                return AppVersion;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }                                   
		}
	}
	
	/**
	 * Draws text into the shared bitmap and passes the pixels to native code. Returns (width <<
	 * 16) | height of the drawn text. For example, 300 x 40 gives 19660840. If building the
	 * texture throws, the return is the text length instead.
	 */
	public static int MakeTextImage(String text, int rectWidth, int align, int fontSize)
	{
		int retVal = 0;
		int nLength = 0;
		String s = text.replaceAll("\t", "");
		nLength = s.length();
		
		CharSequence strSeq = s.subSequence(0, nLength);
		int nInd = 0;
		
		// Integer division makes this 2.
		final int baseline = (7/6)+1;		
		
		int nPosX = 0;
		int nPosY = baseline;
		
		int nWidthTmp = 0;
		int nBreakInd = 0;
		int nBreakIndTmp = 0;
		int linegap = 0;
		int texWidth = 0;
		int texHeight = 0;
		
		pixelBuffer = null;
		
		// The bitmap, canvas and paint are created once and reused by every call.
		if( txtImg == null )
		{
			txtImg = Bitmap.createBitmap(TEX_WIDTH, TEX_HEIGHT, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(txtImg);
			canvas.setDensity(DisplayMetrics.DENSITY_DEFAULT);
	
			paint = new Paint();
			Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			paint.setTypeface(typeface);
			paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
			paint.setAntiAlias(true);
			paint.setLinearText(false);			 
		}
		
		paint.setTextSize(fontSize);
		
		switch(align)
		{
		case 0:
		{
			paint.setTextAlign(Align.LEFT);
			nPosX = 0;
			break;
		}
		case 1:
		{
			paint.setTextAlign(Align.CENTER);
			nPosX = rectWidth/2;
			break;
		}
		case 2:
		{
			paint.setTextAlign(Align.RIGHT);
			nPosX = rectWidth;
			break;
		}
		default:
			break;
		}
	
		///// for multiline text	
		final FontMetricsInt fm = paint.getFontMetricsInt();
		final int baselineHeight =-fm.top;
		// linegap is bumped by one when needed so that baselineHeight + linegap is even.
		linegap = fm.descent + (fm.top - fm.ascent) + baseline;
		if((baselineHeight+linegap)%2!=0)
			linegap++;		
		
		
		// Text made only of digits and commas is drawn on one line, shrinking the font until it fits
		for(nBreakIndTmp = 0;nBreakIndTmp < nLength; nBreakIndTmp++)
		{
			if(strSeq.charAt(nBreakIndTmp) >= '0' && strSeq.charAt(nBreakIndTmp) <= '9' || strSeq.charAt(nBreakIndTmp) == ',')
				continue;
			else
				break;
		}
		// Text made only of digits and commas, including empty text, goes to the single-line path.
		if(nBreakIndTmp == nLength || nBreakIndTmp == nLength + 1)
		{
			//width check
			int right;
			int left;
			
			nPosY+=baselineHeight;
			
			left = nInd;
			right = nLength;
			
			// Binary search for the largest end index whose padded width still fits in rectWidth.
			do{
				final int mid = (left+right)>>1;
				nWidthTmp = (int)(0.5f+paint.measureText(strSeq,nInd,mid)+1);
				if(nWidthTmp<=rectWidth){
					nBreakInd = mid;
					left = mid+1;
				}
				else{
					right = mid-1;
				}
			}while(left<=right);
			
			// Steps back while the width is at or over rectWidth, so the line ends strictly
			// narrower than rectWidth.
			do{
				final int length = nInd+nBreakInd;
				nWidthTmp = (int)(0.5f+paint.measureText(strSeq,nInd,length)+1);
				
				if( nWidthTmp>=rectWidth )
				{
					nBreakInd--;
				}
				else
					break;
			}while(true);
			
			nBreakInd = nBreakInd-nInd;
						
			
			// Shrinks the font one point at a time until the whole string fits on one line.
			while(nBreakInd < nLength)
			{
				--fontSize;
				paint.setTextSize(fontSize);
				
				left = nInd;
				right = nLength;
				
				do
				{
					final int mid = (left+right)>>1;
					nWidthTmp= (int)(0.5f+paint.measureText(strSeq,nInd,mid)+1);
					if(nWidthTmp<=rectWidth)
					{
						nBreakInd = mid;
						left = mid+1;
					}
					else
					{
						right = mid-1;
					}
				}while(left<=right);	

				do
				{
					final int length = nInd+nBreakInd;
					nWidthTmp = (int) (0.5f+paint.measureText(strSeq,nInd,length)+1);
					
					if( nWidthTmp>=rectWidth )
					{
						nBreakInd--;
					}
					else
						break;
				}while(true);
				
				nBreakInd = nBreakInd-nInd;			
			}
			
			canvas.drawText(strSeq, 0, strSeq.length(), nPosX, nPosY-fm.descent+1, paint);
			
			texWidth = Math.round(paint.measureText(strSeq, 0, nLength));
			texHeight = nPosY;					
		}	
		else	
		{
			// Multi-line path: each pass draws one line and advances nInd past it.
			while(nInd<nLength)
			{
				int left,right;
				
				nPosY+=baselineHeight;
				
				left = nInd;
				right = nLength;
				
				do{
					final int mid = (left+right)>>1;
					nWidthTmp = (int)(0.5f+paint.measureText(strSeq,nInd,mid)+1);
					if(nWidthTmp<=rectWidth){
						left = mid+1;
					}
					else{
						right = mid-1;
					}
					nBreakInd = mid;
				}while(left<=right);
				
				do{
					final int length = nBreakInd;
					nWidthTmp = (int)(0.5f+paint.measureText(strSeq,nInd,length)+1);
					
					if( nWidthTmp>=rectWidth )
					{
						nBreakInd--;
					}
					else
						break;
				}while(true);
				
				// Next, the break backs up while it falls inside a run of non-whitespace Latin
				// characters, so Latin words are not split. Other scripts may break anywhere.
				nBreakInd = nBreakInd-nInd;
				
				///wordbreak
				while(nBreakInd>1&&nInd+nBreakInd<nLength&&isLatin(strSeq.charAt(nInd+nBreakInd))==true&&Character.isWhitespace(strSeq.charAt(nInd+nBreakInd))==false)
				{
					nBreakInd--;
				}
				// A single Latin word wider than the line backs up to 1. The search is then
				// redone, and the word is split at the width limit.
				if(nBreakInd==1)
				{
					left = nInd;
					right = nLength;
					
					do{
						final int mid = (left+right)>>1;
						nWidthTmp = (int)(0.5f+paint.measureText(strSeq,nInd,mid)+1);
						if(nWidthTmp<=rectWidth){
							nBreakInd = mid;
							left = mid+1;
						}
						else{
							right = mid-1;
						}
					}while(left<=right);
					
					do{
						final int length = nBreakInd;
						nWidthTmp = (int)(0.5f+paint.measureText(strSeq,nInd,length)+1);
						
						if( nWidthTmp>=rectWidth )
						{
							nBreakInd--;
						}
						else
							break;
					}while(true);
					
					nBreakInd = nBreakInd-nInd;
				}
				
				// A whitespace character at the break is consumed into this line, so the next line
				// does not start with it.
				if(nInd+nBreakInd<nLength&&Character.isWhitespace(strSeq.charAt(nInd+nBreakInd))==true)
					++nBreakInd;
				
				for(nBreakIndTmp = 0;nBreakIndTmp < nBreakInd; nBreakIndTmp++)
				{
					if('\r'==strSeq.charAt(nInd+nBreakIndTmp)||'\n'==strSeq.charAt(nInd+nBreakIndTmp))
						break;
				}
				// An embedded CR or LF ends the line early. That one character is skipped without
				// being drawn.
				if(nBreakIndTmp<nBreakInd)
				{
					// Draw up to the line break and skip past it
					canvas.drawText(strSeq, nInd, nInd+nBreakIndTmp, nPosX, nPosY-fm.descent+1, paint);
					nWidthTmp = Math.round(paint.measureText(strSeq, nInd, nInd+nBreakIndTmp));
					
					if( texWidth < nWidthTmp )
						texWidth = nWidthTmp;
					
					nInd+=nBreakIndTmp+1;
				}
				else
				{
					canvas.drawText(strSeq, nInd, nInd+nBreakInd, nPosX, nPosY-fm.descent+1, paint);
					nWidthTmp = Math.round(paint.measureText(strSeq, nInd, nInd+nBreakInd));
					
					if( texWidth < nWidthTmp )
						texWidth = nWidthTmp;
					
					nInd+=nBreakInd;
				}
				
				nPosY+=linegap;
				
				texHeight = nPosY;			
			}
		}
		
		if( texWidth > rectWidth)
			texWidth = rectWidth;
		
		// Packs the drawn width and height into the return value before the texture sizes below
		// are changed.
		retVal = (texWidth&0x0000FFFF);
		retVal = (retVal<<16) | (texHeight&0x0000FFFF);
		
		int offsetWidth = 0;
		
		switch(align)
		{
		case 0:
			offsetWidth = 0;
			break;
		case 1:
			offsetWidth = (rectWidth - texWidth)/2;
			break;
		case 2:
			offsetWidth = rectWidth - texWidth;
			break;
		default:
			break;
		}
		
		// The texture covers the whole rect width
		texWidth = rectWidth;
		
		// The texture width and height are rounded up to powers of two. For example, a rectWidth
		// of 300 gives 512 and a height of 40 gives 64.
		int nPow = 1;
		
		while( nPow < texWidth )
			nPow *= 2;
		
		texWidth = nPow;
		
		nPow = 1;
		
		while( nPow < texHeight )
			nPow *= 2;
		
		texHeight = nPow;
		
		try
		{
			// The height is capped at the bitmap height.
			if( texHeight > TEX_HEIGHT )
				texHeight = TEX_HEIGHT;
			
			pixelBuffer = new int[texWidth*texHeight];
			txtImg.getPixels(pixelBuffer ,0 ,texWidth ,offsetWidth ,0 ,texWidth ,texHeight );
			// Clears the shared bitmap so that the next call starts from transparent pixels.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			
			nativeSetTextImageSpec(pixelBuffer, texWidth, texHeight);

			pixelBuffer = null;
		}catch(Exception e)
		{
			e.printStackTrace();
			retVal = nLength;
		}
		
		return retVal;
	}
	
	private static native void nativeSetTextImageSpec( int[] png, int ImageWidth, int ImageHeight );
	
	public static void ShowPopupLebiBalance(final String ItemAmount, final int balance)
	{
		activity.runOnUiThread(new Runnable() {public void run() {
			AlertDialog tmpConfirmDialog = null;
			// A negative balance shows an information dialog only. Otherwise the confirm button
			// goes straight to InAppConfirmPopupAgreed.
			if( balance < 0)
			{
				tmpConfirmDialog = new Builder(activity).setCancelable(true).setPositiveButton("확인", null).create();
				
				TextView dialogMsg = new TextView (activity);

				dialogMsg.append("잔액이 부족합니다.\n (Balance : " + balance + ")\n");
				
				dialogMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				
				tmpConfirmDialog.setView(dialogMsg);
				
				tmpConfirmDialog.show();
			}
			else
			{
				tmpConfirmDialog = new Builder(activity).setCancelable(true).setPositiveButton("확인", ClickToInAppConfirm_2ND).setNegativeButton("취소", null).create();
								
				TextView dialogMsg = new TextView (activity);
				
				dialogMsg.append(ItemAmount + " 아이템을 구매 하시겠습니까?\n (Balance : " + balance + ")\n" );
							
				dialogMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				
				tmpConfirmDialog.setView(dialogMsg);
				
				tmpConfirmDialog.show();
			}
			
		}
		});
	}	
	
	public static boolean IsExistAvatar(String i64UserID)
	{
		return Hub2AvatarManager.isExistAvatar(i64UserID);
	}
	
	public static String GetCountry3code() 
	{		
		// Maps the language to a three-letter ISO 639-2 code. Chinese with country TW gives "chi",
		// other Chinese gives "zho", and unlisted languages fall back to "eng".
		if (WrapperJinterface.GetLanguage().compareTo("ko") == 0) 
		{    
			 return  "kor";    
		}    
		else if  (WrapperJinterface.GetLanguage().compareTo("en") == 0)    
		{    	  
			 return "eng";    
		}    
		else if (WrapperJinterface.GetLanguage().compareTo("zh") == 0)    
		{ 		//zh-rCN
			if (WrapperJinterface.GetCountry().compareTo("TW") == 0) 
			{
				return "chi"; 
			}
			else 
			{
				return "zho";
			}
		}    
		else if  (WrapperJinterface.GetLanguage().compareTo("ja") == 0)    
		{    	  
			 return "jpn";    
		}
		else if (WrapperJinterface.GetLanguage().compareTo("fr") == 0)    
		{    
			 return "fra";    	    	
		}	
		else if (WrapperJinterface.GetLanguage().compareTo("de") == 0)    
		{    
			 return "deu";    	    	
		}	
		else    
		{   
			return "eng";    
		}    
	}  
	
	public static void GotoWebDialog(final String strURL, final String strPostData )
	{

		activity.runOnUiThread(new Runnable() {public void run() 
		{
			try{

				IPostWebView callback = new IPostWebView( )
				{

					@Override
					public void onWebViewFinish() 
					{
					}
					
				};
				PostWebView postWebView = new PostWebView(activity, callback);
				postWebView.launchView(strURL, strPostData);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} 
		});    	
	}
	
	public static void GotoWebView(final String strURL, final String strPostData )
	{
		activity.runOnUiThread(new Runnable() {public void run() 
				{ 
					WebViewDialog webdialog=new WebViewDialog(activity, strURL);
					webdialog.show();
				}
		});
	}
	
	public static void CloseAPKExpansionDescriptor(){
		try {
			// With no open descriptor this throws NullPointerException, which is caught. The field
			// is cleared either way.
			expansionFD.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		expansionFD = null;
	}
	/**
	 * value must hold at least 2 entries. It receives the start offset and the length, cast to
	 * int, or -1 for both when the entry or the expansion file is missing.
	 */
	public static Object GetAPKExpansionDescriptor(String filename, int[] value){

		long offset = -1;
		long fileSize = -1;
				
		System.out.println("GetAPKExpansionDescriptor : "+filename);
		
		if(expansionFile!=null){			
			System.out.println("GetAPKExpansionDescriptor expansionFile OK");
			// The descriptor stays open in expansionFD until CloseAPKExpansionDescriptor. A second
			// call before that replaces the reference.
			expansionFD  = expansionFile.getAssetFileDescriptor(filename);
			if(expansionFD!=null){
				System.out.println(filename+" length : "+expansionFD.getLength() +", "+expansionFD.getStartOffset()+", "+expansionFD.toString());
				offset = expansionFD.getStartOffset();	
				fileSize = expansionFD.getLength();
				fd = expansionFD.getFileDescriptor();
			}
			else{
				fd = null;
				System.out.println("expansionFD is null");
			}			
		}
		else{
			fd = null;
			System.out.println("expansionFile is null");
		}
		
		
		value[0] = (int)offset;
		value[1] = (int)fileSize;

		return fd;
	}     
	
	public static byte[] GetUserAvatar(String i64UserID) 
	{
		return Hub2AvatarManager.getUserAvatar(i64UserID);
	}
	
	public static void DownloadAvatarImgWithURL(String i64UserID, String url) 
	{ 
		Hub2AvatarManager.downloadAvatarImgWithURL(i64UserID, url);
	}
	 
	public static void DeleteCachedAvatar() 
	{
		Hub2AvatarManager.deleteCachedAvatar();
	}	
	
	public static boolean RemoveAvatarByUserNo(String i64UserID) 
	{
		return Hub2AvatarManager.removeAvatarByUserNo(i64UserID);
	}
	public static int GetUserAvatarLength(String i64UserID) 
	{  
		return Hub2AvatarManager.getUserAvatarLength(i64UserID);
	}	
	
}
