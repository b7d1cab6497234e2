/*
 * Caches avatar, flag and notice images as PNG files in three folders under the app's external
 * files directory. Images are downloaded over HTTP, decoded, rescaled and rewritten, and the
 * cached bytes or sizes are returned to callers. setContext has to run first: it stores the
 * Context that every path getter uses and creates the two lists that the search and add methods
 * read. Lookups that take a string name pass the resolved path through isInside before using it.
 * While an id or flag name is in its list, the existence and length queries report that no image
 * is there.
 */
package com.daldavel.hub2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class Hub2AvatarManager {
	/**
	 * Holds ids added through addUserID. While an id is listed, isExistAvatar reports false and
	 * getUserAvatarLength reports -1, whatever is on disk. The list stays null until setContext
	 * runs.
	 */
	private static ArrayList<String> downloadUserID;
	/**
	 * Holds flag file names (code plus ".png"), not bare codes. downloadFlagImgWithCode adds a
	 * name when the server answers HTTP_OK and removes it on IOException. While a name is present,
	 * CheckDownloadFlag returns true and ExistFlag returns false.
	 */
	private static ArrayList<String> downloadFlag;
    /**
     * Each path getter dereferences this, so any cache call made before setContext throws
     * NullPointerException.
     */
    private static Context _context = null;
    
    /**
     * Each call replaces both lists with new empty ones, so calling it again forgets every listed
     * id and flag name.
     */
    static public void setContext(Context context){
        _context = context;
        downloadUserID      = new ArrayList<String>();
        downloadFlag        = new ArrayList<String>();
    }
    
    static Context getContext(){
        return _context;
    }
    
    /**
     * Adding, deleting and searching all synchronize on the class.
     */
    synchronized public static void addUserID(String i64UserID){
        // Duplicates are allowed. deleteUserID removes only the first equal entry, so an id added
        // twice stays listed until it is deleted twice.
        downloadUserID.add(i64UserID);
    }
    
    synchronized public static void deleteUserID(String i64UserID){
        downloadUserID.remove(i64UserID);
    }
    
    /**
     * Scans the list in order with equals and stops at the first match. The lock is the same class
     * monitor that addUserID and deleteUserID hold.
     */
    synchronized public static boolean SearchArrayUserID(String i64UserID){
    	boolean bResult 	= false;
    	
    	for(int i = 0; i < downloadUserID.size(); i ++){
    		if(downloadUserID.get(i).equals(i64UserID))
    		{
    			bResult 	= true;
    			break;
    		}
    		
    	}
    	
    	return bResult;
    }
    
    //Avatar
    public static String getAvatarPath()
    {
        // The path is rebuilt on every call, so it follows whatever Context was last passed to
        // setContext.
        return _context.getExternalFilesDir(null).getAbsolutePath() + "/Avatar";
    }
    public static void deleteCachedAvatar()
    {
        // Creates the folder when it is missing so that the listing below has a directory to read.
        File avatar = new File(getAvatarPath());
        if (!avatar.exists())
            avatar.mkdir();
        if (avatar.list().length == 0)
            return;
        // Only direct children are removed, and the result of each delete is ignored. A non-empty
        // subdirectory therefore survives without any error.
        for (File f : avatar.listFiles())
        {
            f.delete();
        }
    }
    
    public static boolean isGuestUser(long i64UserID)
    {
        // Worked example: 90000000000 returns true and 89999999999 returns false. loadDefaultImg
        // uses this test to send guests to a shared file name.
        return i64UserID >= 90000000000L ? true : false;
    }
    
    /**
     * Returns false at once for an id still in downloadUserID. Otherwise it returns true only when
     * the id's ".png" file exists inside the Avatar folder.
     */
    public static boolean isExistAvatar(String i64UserID)
    {
    	boolean bResult 	= false;
    	boolean retVal = SearchArrayUserID(i64UserID);

        if(!retVal)
        {
            File avatarPath = new File(getAvatarPath());
            // Ensures the folder exists before the lookup. Only the last path level is created.
            if(!avatarPath.exists()) avatarPath.mkdir();
            String strFilePath = getAvatarFileName(i64UserID);
            // An empty name means either that the file is absent or that the id resolved outside
            // the Avatar folder.
            if (strFilePath.trim().length() == 0)
            	return false;
            bResult 	= new File(strFilePath).exists();
        }
        return bResult;
    }
    
    /**
     * Builds "<Avatar>/<id>.png" and returns its absolute path when the file is inside the folder
     * and exists, otherwise "". For example, "123" gives ".../Avatar/123.png" if that file exists.
     * An id such as "../x" canonicalises outside the folder and gives "".
     */
    public static String getAvatarFileName(String strUserID)
    {
    	File toRead 	= new File(getAvatarPath() + "/" + strUserID + ".png");
    	if(!isInside(new File(getAvatarPath()), toRead))
    		return "";
    	return toRead.exists() == true ? toRead.getAbsolutePath() : "";
    }
    
    /**
     * A long prints as digits with an optional minus sign, so the resulting name cannot leave the
     * folder and no isInside check is made here.
     */
    public static String getAvatarFileName(long i64UserID)
    {
    	File toRead 	= new File(getAvatarPath() + "/" + i64UserID + ".png");
    	return toRead.exists() == true ? toRead.getAbsolutePath() : "";
    }
    /**
     * Returns false when the Avatar folder is missing. When the avatar file is absent, the name
     * lookup yields "", and deleting the empty path returns false rather than throwing.
     */
    public static boolean removeAvatarByUserNo(String i64UserID)
    {
        File avatarPath 	= new File(getAvatarPath());
        boolean bResult   	= false;
        
        if(!avatarPath.exists())
            return false;
        
        String strFilePath 	= getAvatarFileName(i64UserID);
        File cached			= new File(strFilePath);
        bResult	 			= cached.delete();
        
        return bResult;
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException 
    {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) 
        {
            out.write(buffer, 0, read);
        }
    }
    
    /**
     * Decodes a downloaded body. A body that is no image closes both streams, removes the file
     * begun for it and throws IOException.
     */
    private static Bitmap decodeOrDiscard(InputStream in, OutputStream fout, File file) throws IOException
    {
        // decodeStream consumes the whole response body. Nothing has been written to the output
        // file yet, so a failed decode deletes a zero-length file.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if(bitmap == null)
        {
            in.close();
            fout.close();
            file.delete();
            // Callers catch this in their IOException handler, which logs it and, for flags, drops
            // the in-progress entry.
            throw new IOException("file is Empty.");
        }
        return bitmap;
    }
    
    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test. The appended
     * separator stops a sibling such as "Avatar2" from passing as inside "Avatar". The base folder
     * itself is not inside, and a failure to canonicalise counts as outside.
     */
    private static boolean isInside(File base, File file)
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        }
        catch(IOException e)
        {
            return false;
        }
    }
    
    /**
     * Fetches the avatar for one id and stores it as a 100×100 PNG. It blocks on network I/O on
     * the calling thread, and Android rejects that on the main thread. The containment check runs
     * before any connection, so an id that escapes the folder makes no request.
     */
    public static void downloadAvatarImgWithUserID(String i64UserID)
    {
        if(!isInside(new File(getAvatarPath()), new File(getAvatarPath(), i64UserID + ".png")))
            return;
        HttpURLConnection conn 	= null;
        
        try{
        	
            //TestServer
            URL url 			= new URL(String.format("http://test.hub.game-studio.example/user/%s/picture",i64UserID));
            
            // HttpsURLConnection extends HttpURLConnection, so an https URL also takes the first
            // branch. A connection of any other kind fails the cast in the else branch with
            // ClassCastException, which the catches below do not handle.
            URLConnection connection = url.openConnection();
            if(connection instanceof HttpURLConnection){
                conn = (HttpURLConnection)connection;
            }else{
                conn = (HttpsURLConnection)connection;
            }

            // Bounds the connect phase and each read, at 2 seconds.
            conn.setConnectTimeout(2000);
            // A stalled server therefore makes the call fail with an IOException, handled below,
            // instead of hanging.
            conn.setReadTimeout(2000);
            
            
            // Reading the code sends the request. Any answer other than 200 falls to default and
            // leaves any existing cached file untouched.
            int resCode = conn.getResponseCode();
            Log.d("NETWORK", "http DOWNLOAD AVATAR : res Code : " + resCode);
	        switch(resCode){
	        
	            case HttpURLConnection.HTTP_OK:
	            {
	                // Used only for logging; it is -1 when the server sends no length.
	                int maxContentSize = conn.getContentLength();
	                Log.d("NETWORK","Content Length : " + maxContentSize);
	                File cache 	= new File(getAvatarPath());
	                File file	= null;
	                
	                // A stale file is deleted first. When the folder is missing, it is created and
	                // no old file can exist.
	                if(cache.exists()){
	                    file = new File(cache, i64UserID + ".png");
	                    if(file.exists()){
	                        file.delete();
	                    }
	                }else{
	                    cache.mkdir();
	                    file = new File(cache, i64UserID + ".png");
	                }
	                
	                BufferedInputStream in  = new BufferedInputStream(conn.getInputStream());
	                FileOutputStream fout	= new FileOutputStream(file);
	
	                // A body that is not an image throws here, so the old avatar is already gone
	                // and no new one is written.
	                Bitmap bitmap 			= decodeOrDiscard(in, fout, file);
	                
	                // Stretches to exactly 100×100 regardless of the source aspect ratio. Passing
	                // true applies filtering while scaling.
	                Bitmap imgScaleBitmap 	= Bitmap.createScaledBitmap(bitmap, 100, 100, true);
	                
	                // PNG is lossless and ignores the quality argument. The file therefore holds
	                // the rescaled image, not the downloaded bytes.
	                if(imgScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout))
	                    fout.flush();
	
	                in.close();
	                fout.close();
	                conn.disconnect();
	                
	                break;
	            }
	            default:
	                break;
	        }
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
            Log.e("NETWORK", "MalformedURL");
        }
        catch(IOException e)
        {
            e.printStackTrace();
            Log.e("NETWORK", "IOException : URL Connection");
            Log.e("ERROR", "MESSAGE : " + e.getMessage());
            
            if("No space left on device".equals(e.getMessage())){
                
            }
        }
        finally
        {
            // Runs on every path, including the exception paths that skip the disconnect above.
            if(conn != null)
            {
                conn.disconnect();
            }
        }
    }
    
    /**
     * Ensures a placeholder file exists for the id. Guest ids share "default.png"; other ids get
     * "<id>.png". The asset bytes are copied unchanged, without decoding.
     */
    public static void loadDefaultImg(long i64UserID)
    {
    	File DefaultPath 	= new File(getAvatarPath());
        Log.d("NETWORK", "loadDefaultImg :");
    	
    	if(!DefaultPath.exists()) DefaultPath.mkdir();
    	
    	File file 			= null;
    	
    	if(isGuestUser(i64UserID)){
            file = new File(DefaultPath, "default.png");
        }else{
            file = new File(DefaultPath, i64UserID + ".png");
        }
    	
    	// Copies only when the file is absent, so an avatar already downloaded for the id is never
    	// overwritten.
    	if(!file.exists()){
    		try {
    			InputStream DefaultStream = _context.getAssets().open("common/game_res/Avatar_default.png.jpg");
    			FileOutputStream fout = new FileOutputStream(file);
    			
    			copyFile(DefaultStream, fout);
    			
    			DefaultStream.close();
    			fout.flush();
    			fout.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Returns immediately. The work belongs to a DownloadThread built from the id and URL and
     * started on its own thread.
     */
    public static void downloadAvatarImgWithURL(String i64UserID, String strURL)
    {
    	Thread th 	= new DownloadThread(i64UserID, strURL);
    	
    	th.start();
    }
    //Image data(png) return
    public static byte[] getUserAvatar(String i64UserID)
    {
      byte[] ret  = null;
      System.out.println("getUserAvatar " + i64UserID);

      String FileName = getAvatarFileName(i64UserID);
      System.out.println("getUserAvatar " + FileName);
      
      if(FileName.trim().length() == 0)
        return ret;
      
      File toRead = new File(FileName);
      if(toRead.exists()==true)
      {
        FileInputStream  fin      = null;
        BufferedInputStream cin   = null;
        
        try
        {
          int iPos=0;
          int iVal=0;
          
          int fileLength = (int)toRead.length();
          
          System.out.println("getUserAvatar " + FileName + " Size " + fileLength);
            
          ret  = new byte[fileLength];

          fin  = new FileInputStream(toRead);
          cin  = new BufferedInputStream(fin);
          
          // The loop stops at end of stream or when the array is full. A file that grew after
          // length() was read yields only its first fileLength bytes; one that shrank leaves the
          // tail zero.
          while ( (iVal = cin.read()) != -1 )
          {
            if(iPos >= fileLength){
            	break ;
            }
            
            ret[iPos]  = (byte) iVal;
            iPos++;
          }
          // Closing the file stream releases the descriptor that the buffered wrapper reads from.
          fin.close();
        }
        catch(FileNotFoundException ex){
          Log.e("ERROR","FileNotFoundException");
          ex.printStackTrace();
        }
        catch(IOException ie){
          Log.e("ERROR","IOException");
          ie.printStackTrace();
        }
        catch(IndexOutOfBoundsException ie)
        {
          Log.e("ERROR","IndexOutOfBoundsException");
          ie.printStackTrace();
        }
        catch(Exception ie){
          Log.e("ERROR",ie.getLocalizedMessage());
        }
        Log.d("AVATAR", "read byte length : " + ret.length);
        
      }
      return ret;
    }
    
    /**
     * Returns -1 for an id still in downloadUserID, for a missing file, or for a name outside the
     * folder. Otherwise it returns the file size truncated to int.
     */
    public static int getUserAvatarLength(String i64UserID)
    {
    	int length = -1;
    	
    	if(SearchArrayUserID(i64UserID)){
    		return length;
    	}
    	
        String FileName = getAvatarFileName(i64UserID);

        if(FileName.trim().length() == 0)
          return length;
        
        File toRead = new File(FileName);
        if(toRead.exists()==true){
        	length = (int)toRead.length();
        }
        
        return length;
    }

    /*************************************************************/
    
    public static String getFlagPath()
    {
        return _context.getExternalFilesDir(null).getAbsolutePath() + "/Flag";
       
    }
    
    /**
     * Fetches "<code>.png" from the fixed flag URL unless that name is already in downloadFlag.
     * The image is stored rescaled to 100×100 with 10-second timeouts. Like the avatar download,
     * it blocks the calling thread.
     */
    public static void downloadFlagImgWithCode(String Code)
    {
        if(!CheckDownloadFlag(Code)){
            HttpURLConnection conn	= null;
            
            // The tracked entry is the code with ".png" appended.
            String strFileName  = Code + ".png";
            // The check happens before any connection, so a code that escapes the Flag folder
            // makes no request.
            if(!isInside(new File(getFlagPath()), new File(getFlagPath(), strFileName)))
                return;
            String strUrl       = String.format("http://images.game-studio.example/hubweb/hubapp/resources/peppermint/flag/%s", strFileName);

            try{
                
                URL url 						= new URL(strUrl);
                
                URLConnection connection = url.openConnection();
                if(connection instanceof HttpURLConnection){
                    conn = (HttpURLConnection)connection;
                }else{
                    conn = (HttpsURLConnection)connection;
                }
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int resCode = conn.getResponseCode();
                Log.d("NETWORK", "http DOWNLOAD Flag : res Code : " + resCode);
                switch(resCode){
                case HttpURLConnection.HTTP_OK:
                {
                    // The name is listed before the old file is deleted and rewritten, so
                    // ExistFlag reports false while the file is incomplete.
                    downloadFlag.add(strFileName);

                    int maxContentSize = conn.getContentLength();
                    Log.d("NETWORK","Content Length : " + maxContentSize);
                    File cache 	= new File(getFlagPath());
                    File file	= null;
                    
                    if(cache.exists()){
                        file = new File(cache, strFileName);
                    	
                        if(file.exists()){
                            file.delete();
                        }
                    }else{
                        cache.mkdir();
                        file = new File(cache, strFileName);
                    }
                    
                    BufferedInputStream in  = new BufferedInputStream(conn.getInputStream());
                    FileOutputStream fout	= new FileOutputStream(file);
    
                    // A failed decode throws into the IOException handler, which removes the entry
                    // added above.
                    Bitmap bitmap 			= decodeOrDiscard(in, fout, file);
                    
                    Bitmap imgScaleBitmap 	= Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                    
                    if(imgScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout))
                        fout.flush();
                    
                    in.close();
                    fout.close();
                    conn.disconnect();
                    
                    for(int i=0; i<downloadFlag.size(); i++){
                        if(downloadFlag.get(i) == strFileName){
                            downloadFlag.remove(i);
                        }
                    }
                    
                    break;
                }
                default:
                    break;
                }
            }
            catch(MalformedURLException e)
            {
                e.printStackTrace();
                Log.e("NETWORK", "MalformedURL");
            }
            catch(IOException e)
            {
                e.printStackTrace();
                Log.e("NETWORK", "IOException : URL Connection");
                Log.e("ERROR", "MESSAGE : " + e.getMessage());
                // remove(Object) matches with equals and drops only the first equal entry. After
                // this a later call for the same code is no longer skipped.
                downloadFlag.remove(strFileName);
                
                if("No space left on device".equals(e.getMessage())){
                    
                }
            }
            finally
            {
                if(conn != null)
                {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Returns false for a code that resolves outside the Flag folder, or whose name is still in
     * downloadFlag. Otherwise it returns whether "<code>.png" exists.
     */
    public static boolean ExistFlag(String strCode)
    {
        boolean bResult = false;
        
        String FileName = getFlagPath();
        
        File toRead 	= new File(FileName + "/" + strCode + ".png");
        if(!isInside(new File(FileName), toRead))
            return false;
        
        if(CheckDownloadFlag(strCode)){
            bResult = false;
        }else{
            bResult = toRead.exists();
        }
        
        return bResult;
    }

    
    /**
     * Returns the size as a long, or 0 when the file is missing or the path leaves the folder. A 0
     * result cannot tell an absent flag from an empty file.
     */
    public static long getFlagLength(String strCode)
    {
        long length = 0;
        
        String FileName = getFlagPath() + "/" + strCode + ".png";
        
        if(FileName.trim().length() == 0)
            return length;
        
        if(!isInside(new File(getFlagPath()), new File(FileName)))
            return length;
        
        File toRead = new File(FileName);
        if(toRead.exists()==true){
            length = toRead.length();
        }
        
        return length;
    }
    
    /**
     * Returns null when the path leaves the Flag folder or no file exists. Otherwise it fills an
     * array sized to the file length from a buffered stream.
     */
    public static byte[] getUserFlag(String strCode)
    {
        byte[] ret  = null;
        
        String FileName = getFlagPath() + "/" + strCode + ".png";

        if(FileName.trim().length() == 0)
            return ret;
        
        if(!isInside(new File(getFlagPath()), new File(FileName)))
            return ret;
        
        File toRead = new File(FileName);
        if(toRead.exists()==true){
            FileInputStream  fin      = null;
            BufferedInputStream cin   = null;
            
            try{
                int iPos=0;
                int iVal=0;
                
                int fileLength = (int)toRead.length();
                
                ret  = new byte[fileLength];
                
                fin  = new FileInputStream(toRead);
                cin  = new BufferedInputStream(fin);
                
                while ( ((iVal = cin.read()) != -1) || (iPos < fileLength))
                {
                    ret[iPos]  = (byte) iVal;
                    iPos++;
                }
                fin.close();
            }
            catch(FileNotFoundException ex){
                Log.e("ERROR","FileNotFoundException");
                ex.printStackTrace();
            }
            catch(IOException ie){
                Log.e("ERROR","IOException");
                ie.printStackTrace();
            }
            catch(IndexOutOfBoundsException ie){
                Log.e("ERROR","IndexOutOfBoundsException");
                ie.printStackTrace();
            }
            catch(Exception ie){
                Log.e("ERROR",ie.getLocalizedMessage());
            }
            Log.d("flagFile", "read byte length : " + ret.length);
            
        }
        return ret;
    }
    
    
    /**
     * Appends ".png" before matching because downloadFlagImgWithCode stores file names, not codes.
     * A code "kr" matches the entry "kr.png".
     */
    public static boolean CheckDownloadFlag(String strCode)
    {
        boolean bResult 	= false;
        
        for(int i = 0; i < downloadFlag.size(); i ++){
            if(downloadFlag.get(i).equals(strCode + ".png"))
            {
                bResult 	= true;
                break;
            }
            
        }
        return bResult;
    }
    
    /*************************************************************/
    /*                       download notice img                 */
    /*************************************************************/
    public static String getNoticeImgPath(){
        // The path is rebuilt from the current Context on every call, as with the avatar and flag
        // folders.
        return _context.getExternalFilesDir(null).getAbsolutePath() + "/Notice";
    }
    
    /**
     * Downloads from a URL supplied by the caller and stores "<name>.png" in the Notice folder.
     * There is no in-progress list for notices, so readers may see a file while it is being
     * rewritten.
     */
    public static void downloadNoticeImgWithName(String strName, String strURL){
        if(!isInside(new File(getNoticeImgPath()), new File(getNoticeImgPath(), strName + ".png")))
            return;
        HttpURLConnection conn = null;
        
        try{
            URL url 			= new URL(strURL);			
            URLConnection connection = url.openConnection();
            if(connection instanceof HttpURLConnection){
                conn = (HttpURLConnection)connection;
            }else{
                conn = (HttpsURLConnection)connection;
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int resCode = conn.getResponseCode();
            Log.d("NETWORK", "http DOWNLOAD Flag : res Code : " + resCode);
            switch(resCode){
                
                case HttpURLConnection.HTTP_OK:
                {
                    int maxContentSize = conn.getContentLength();
                    Log.d("NETWORK","Content Length : " + maxContentSize);
                    File cache 	= new File(getNoticeImgPath());
                    File file	= null;
                    
                    if(cache.exists()){
                        file = new File(cache, strName + ".png");
                        if(file.exists()){
                            file.delete();
                        }
                    }else{
                        cache.mkdir();
                        file = new File(cache, strName + ".png");
                    }
                    
                    BufferedInputStream in  = new BufferedInputStream(conn.getInputStream());
                    FileOutputStream fout	= new FileOutputStream(file);
                    
                    Bitmap bitmap 			= decodeOrDiscard(in, fout, file);
                    
                    // createScaledBitmap takes width then height, so notices are stored 90 wide
                    // and 60 high, regardless of the source shape.
                    Bitmap imgScaleBitmap 	= Bitmap.createScaledBitmap(bitmap, 90, 60, true);
                    
                    if(imgScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout))
                        fout.flush();
                    
                    in.close();
                    fout.close();
                    conn.disconnect();
                    
                    break;
                }
                default:
                    break;
            }
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
            Log.e("NETWORK", "MalformedURL");
        }
        catch(IOException e)
        {
            e.printStackTrace();
            Log.e("NETWORK", "IOException : URL Connection");
            Log.e("ERROR", "MESSAGE : " + e.getMessage());
            
            if("No space left on device".equals(e.getMessage())){
                
            }
        }
        finally
        {
            if(conn != null)
            {
                conn.disconnect();
            }
        }
    }
    
    /**
     * Unlike the download and getNoticeImgFileName, this does not append ".png". Callers pass the
     * full file name; "n1.png" finds the file saved by downloadNoticeImgWithName("n1", url).
     */
    public static boolean isExistNoticeImg(String strName){
        boolean blExist 	= false;
        String FileName 	= getNoticeImgPath() + "/" + strName;
        File toRead 		= new File(FileName);
        
        if(!isInside(new File(getNoticeImgPath()), toRead))
            return false;
        
        if(toRead.exists() == true){
            blExist = true;
        }
        
        return blExist;
    }
    
    /**
     * Takes the full file name, as isExistNoticeImg does. It returns 0 for a missing file or a
     * path outside the Notice folder.
     */
    public static int getNoticeImgLength(String strName){
        int length 			= 0;
        String FileName 	= getNoticeImgPath() + "/" + strName;
        
        if(FileName.trim().length() == 0)
            return length;
        
        if(!isInside(new File(getNoticeImgPath()), new File(FileName)))
            return length;
        
        File toRead = new File(FileName);
        if(toRead.exists()==true){
            length = (int)toRead.length();
        }
        
        return length;
    }
    
    /**
     * Reads the file at the path given in strURL, which must resolve inside the Notice folder. An
     * absolute path returned by getNoticeImgFileName qualifies. It returns null for an empty path,
     * a path outside the folder, or a missing file.
     */
    public static byte[] getNoticeImg(String strName, String strURL){
        byte[] ret  = null;
        
        
        if(strURL.trim().length() == 0)
            return ret;
        
        File toRead = new File(strURL);
        if(!isInside(new File(getNoticeImgPath()), toRead))
            return ret;
        if(toRead.exists()==true){
            FileInputStream  fin      = null;
            BufferedInputStream cin   = null;
            
            try{
                int iPos		= 0;
                int iVal		= 0;
                int fileLength 	= (int)toRead.length();
                
                ret  	= new byte[fileLength];
                
                fin  	= new FileInputStream(toRead);
                cin  	= new BufferedInputStream(fin);
                
                while ( ((iVal = cin.read()) != -1) || (iPos < fileLength))
                {
                    ret[iPos]  = (byte) iVal;
                    iPos++;
                }
                
                fin.close();
            }
            catch(FileNotFoundException ex){
                Log.e("ERROR","FileNotFoundException");
                ex.printStackTrace();
            }
            catch(IOException ie){
                Log.e("ERROR","IOException");
                ie.printStackTrace();
            }
            catch(IndexOutOfBoundsException ie){
                Log.e("ERROR","IndexOutOfBoundsException");
                ie.printStackTrace();
            }
            catch(Exception ie){
                Log.e("ERROR",ie.getLocalizedMessage());
            }
            
            Log.d("flagFile", "read byte length : " + ret.length);
            
        }
        
        return ret;
    }
    
    /**
     * Takes the bare name, because getNoticeImgFileName appends ".png". It returns false when the
     * folder or the file is missing, since deleting the empty path fails.
     */
    public static boolean removeNoticeImgByNoticeNo(String strName){
        File NoticeImgPath 	= new File(getNoticeImgPath());
        boolean bResult   	= false;
        
        if(!NoticeImgPath.exists())
            return false;
        
        String strFilePath 	= getNoticeImgFileName(strName);
        File cached			= new File(strFilePath);
        bResult	 			= cached.delete();
        
        return bResult;
    }
    
    /**
     * Returns the absolute path of "<name>.png" when it exists inside the Notice folder, otherwise
     * "".
     */
    public static String getNoticeImgFileName(String strName){
        File toRead 	= new File(getNoticeImgPath() + "/" + strName + ".png");
        if(!isInside(new File(getNoticeImgPath()), toRead))
            return "";
        return toRead.exists() == true ? toRead.getAbsolutePath() : "";
    }
    
    /**
     * Creates the Notice folder when missing, then deletes its direct children, ignoring each
     * result.
     */
    public static void deleteCachedNoticeImg(){
        File NoticeImg = new File(getNoticeImgPath());
        if (!NoticeImg.exists())
            NoticeImg.mkdir();
        if (NoticeImg.list().length == 0)
            return;
        for (File f : NoticeImg.listFiles()){
            f.delete();
        }
    }


}
