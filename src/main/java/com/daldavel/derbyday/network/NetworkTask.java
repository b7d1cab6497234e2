/*
 * Sends one HTTP POST, optionally AES-encrypting and Base64-encoding the body and decrypting the
 * reply, and reports the outcome once to WrapperUserDefined.NetworkTaskReturn, tagged with
 * nKeyValue. execute runs connectThradTask on the calling thread, then sleeps a second. A
 * java.util.Timer counts elapsed time alongside the request; past the limit it disconnects from
 * the timer thread and reports error code 0. The http field, the timer fields and blnReturned are
 * shared between those two threads.
 */
package com.daldavel.derbyday.network;

import android.text.format.Time;
import android.util.Base64;

import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperUserDefined;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NetworkTask {
	
	/**
	 * Timer period in milliseconds; each tick adds this much to nTimerSum.
	 */
	private final int 				TIMER_TICK 					= 100;
	/**
	 * Code passed back for every local failure, in place of the HTTP status that server answers
	 * carry.
	 */
	private final int 				NETWORK_ERROR_VALUE 		= 0;
	private final static String   	secretKey		 	    	= "REPLACE_WITH_KEY";
	private static final String 	ENC_FORMAT 					= "AES/CBC/PKCS7Padding";
	private static final String 	cryptAlgorithm 				= "AES";
	private static final String 	cryptMode 					= "CBC";
	private static final String 	cryptPadding 				= "PKCS7Padding";
	
	/**
	 * Both are reassigned in every constructor from the wrappers' getInstance.
	 */
	private static WrapperUserDefined wrapperUserDefined 		= null;
	private static WrapperJinterface wrapperJinterface 			= null;
	
    private static AlgorithmParameterSpec spec = new IvParameterSpec(new byte[16]);
    /**
     * Kept as a field so DisconnectConnection on the timer thread can abort the request in
     * progress.
     */
    private HttpURLConnection http = null;
    
	private boolean 				blnNetworkWorking			= false;
	private Timer 					NetworkTimeoutTimer			= null;
	private TimerTask 				NetworkTimeoutTask			= null;
	private int 					nTimerSum					= 0;
	
	/**
	 * True only while the single retry after an IOException runs; it adds the Retry header and
	 * blocks a third attempt.
	 */
	private boolean					retryPacket					= false;
	private boolean					blnReturned					= false;
	private String 	name;
	private String 	strURL;
	private String 	strDATA;
	private int 	nTimeOut;
	private int 	nKeyValue;
	private boolean cyper;
	
	public String name () { return name; }
	
	public NetworkTask (String _name, String _strURL, String _strDATA, int _nTimeOut, int _nKeyValue, boolean _cyper) { 
		wrapperUserDefined	= WrapperUserDefined.getInstance();
		wrapperJinterface 	= WrapperJinterface.getInstance();
		
		name 	= _name; 
		strURL 	= _strURL; 
		strDATA = _strDATA;
		nTimeOut = _nTimeOut;
		nKeyValue = _nKeyValue;
		cyper = _cyper;
	}

	/**
	 * Starts only from the fully reset state that NetworkWorkingFinish leaves; otherwise it
	 * returns false and the caller reports error 0. The task is scheduled with no delay and also
	 * run once directly, so two ticks count at once: with nTimeOut 5 the limit is 5000, and the
	 * check first passes about 4.9 s in, when nTimerSum reaches 5000.
	 */
	boolean NetworkTimerStart(final int nTimeLimit) {			// nTimeLimit : time * 1000

		if (http == null && blnNetworkWorking == false &&
				(NetworkTimeoutTimer == null && NetworkTimeoutTask == null) &&
				nTimerSum == 0 
				) {
			blnNetworkWorking = true;

			NetworkTimeoutTimer = new Timer();
			NetworkTimeoutTask = new TimerTask() {

				@Override
				public void run() {
					if (nTimerSum >= nTimeLimit) {
						DisconnectConnection();
					}
					nTimerSum += TIMER_TICK;
				}
			};
			NetworkTimeoutTimer.schedule(NetworkTimeoutTask, 0, TIMER_TICK);
			NetworkTimeoutTask.run();
			return true;
		} else { return false; }
	}
    
	/**
	 * Resets every field NetworkTimerStart checks, which the retry needs before it calls
	 * connectThradTask again.
	 */
	void NetworkWorkingFinish() {

		blnNetworkWorking = false;
		nTimerSum = 0;

		if (NetworkTimeoutTimer != null) {
			NetworkTimeoutTimer.cancel();
			NetworkTimeoutTimer = null;
		}
		if (NetworkTimeoutTask != null) {
			NetworkTimeoutTask.cancel();
			NetworkTimeoutTask = null;
		}

		if (http != null) {
			http.disconnect();
		}
		http = null;
	}
	
	/**
	 * Runs on the timer thread. If the aborted request then throws IOException, blnReturned is
	 * already set, so the catch reports a dropped error instead of retrying.
	 */
	void DisconnectConnection() {
		if (http != null) {
			http.disconnect();
		} 
		http = null;
		NetworkTaskReturn(null, NETWORK_ERROR_VALUE);
		NetworkWorkingFinish();
	}

	// A packet is answered once: what comes after a time-out's answer is dropped.
	synchronized void NetworkTaskReturn(byte[] data, int code) {
		// The method is synchronized, so the timer thread and the request thread cannot both get
		// past this check.
		if (!blnReturned)
			wrapperUserDefined.NetworkTaskReturn(data, code, nKeyValue);
		blnReturned = true;
	}
	
	/**
	 * The sleep follows the whole request; an interrupt during it reports error 0, which is
	 * dropped if a result was already returned.
	 */
	public void execute () {
		connectThradTask(strURL, strDATA, nTimeOut, nKeyValue, cyper);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			NetworkTaskReturn(null, NETWORK_ERROR_VALUE);
			NetworkWorkingFinish();
		}
	}
	
	/**
	 * Uses the class key and the shared spec IV, and returns raw cipher bytes that
	 * connectThradTask Base64-encodes; getBytes uses the platform default charset.
	 */
	public static byte[] encrypt(String key, String strEnc) throws Exception {

		Cipher c = Cipher.getInstance(ENC_FORMAT);

		c.init(Cipher.ENCRYPT_MODE, creaetSecretKey(secretKey), spec);
		return c.doFinal(strEnc.getBytes());
	}

	public static byte[] decrypt(String key, byte[] strDec) throws Exception {

		Cipher c = Cipher.getInstance(ENC_FORMAT);

		c.init(Cipher.DECRYPT_MODE, creaetSecretKey(secretKey), spec);
		return c.doFinal(strDec);
	}
	
	/**
	 * AES accepts only 16, 24 or 32 key bytes; any other length makes Cipher.init throw, which
	 * encrypt and decrypt pass on.
	 */
	public static SecretKeySpec creaetSecretKey(String key) {
		return new SecretKeySpec(key.getBytes(), cryptAlgorithm);
	}
	
	/**
	 * Returns lowercase hex, two digits per byte; a byte of -1 formats as "ff" because Formatter
	 * adds 256 to negative bytes. For "SHA" the 20-byte digest gives 40 characters.
	 */
	public static String createHash(String alg, byte[] text) {

		MessageDigest md = null;
		
		try {
			md = MessageDigest.getInstance(alg);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		md.update(text);

		byte[] mdByte = md.digest();

		String mdStr = new String();

		if (mdByte != null) {
			for (int i = 0; i < mdByte.length; i++) {
				mdStr += String.format("%02x", mdByte[i]);
			}
			return mdStr;
		}
		else
			return mdStr;
	}

	public void connectThradTask (String strURL, String strDATA, int nTimeOut, int nKeyValue, boolean cyper) {					
		
		// A task that is already running or was not reset is refused here with error 0.
		if (!(NetworkTimerStart(nTimeOut * 1000))) {
			NetworkTaskReturn(null, NETWORK_ERROR_VALUE);
			NetworkWorkingFinish();
			return;
		}
		
    	try {
			URL url = new URL(strURL);			
			
			HttpURLConnection http = (HttpURLConnection)url.openConnection(); 
			this.http = http;

			byte[] base64Data = null;
			
			// Empty data is posted as is, without the verification headers.
			if (cyper && strDATA.length() != 0) {
				
				try {
					// Base64.CRLF wraps the output into lines of 76 characters ending in CRLF, and
					// that same text is both hashed and posted.
					base64Data = Base64.encode(encrypt(secretKey, strDATA), Base64.CRLF);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Time time = new Time();
				time.setToNow();
				long CurrTimetoMilli = time.toMillis(false);

				// The hash input is the salt, the Base64 text and this seed in decimal; the
				// timestamp itself travels in decimal in DERBYTIMESTAMP.
				long enc_seed = 0x1faa18f0L ^ CurrTimetoMilli;

				String strSeed = String.valueOf(CurrTimetoMilli);

				String source = "REPLACE_WITH_SALT";

				source += new String(base64Data);
				source += enc_seed;

				String enc_hash = createHash("SHA", source.getBytes());

				http.setRequestProperty("DERBYTIMESTAMP", strSeed);
				http.setRequestProperty("DERBYVERIFYDATA", enc_hash); 
			}
			
			http.setRequestProperty("CLIENTVERSION",		WrapperUserDefined.GetApplicationVersion());
			http.setRequestProperty("LANGUAGECODE",			WrapperUserDefined.GetCountry3code());
			http.setRequestProperty("CLIENTMODELNAME", 		WrapperJinterface.GetModel().toString());

			if (retryPacket)
				http.addRequestProperty("Retry", String.valueOf(1));
			
			http.setUseCaches(false);
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			PrintWriter postReq = new PrintWriter(new OutputStreamWriter(http.getOutputStream(), "utf-8"));
			
			if (cyper && strDATA.length() != 0)
				postReq.write(new String(base64Data));
			else
				postReq.write(strDATA);
			postReq.flush();
			
			// A status outside 200–299 is reported with null data and that status.
			int ResponseCode = http.getResponseCode();

			if (ResponseCode < 200 || ResponseCode >= 300) {
				NetworkTaskReturn(null, http.getResponseCode());
			} else {
				byte bufferedbuffer[] = new byte[2048];
				InputStream in = http.getInputStream();
				ByteArrayOutputStream Byteoutput = new ByteArrayOutputStream();
				int bytesread = 0;

				// Reads the body in 2048-byte chunks until end of stream.
				while ((bytesread = in.read(bufferedbuffer, 0, bufferedbuffer.length)) != -1) {
					Byteoutput.write(bufferedbuffer, 0, bytesread);
				}

				in.close();

				// An empty 2xx body falls to the else branch and is reported as error 0.
				if (cyper && Byteoutput.size() != 0) {
					/* Decoding */
					byte[] decodeBase64byte = Base64.decode(Byteoutput.toByteArray(), Base64.CRLF);
					byte[] decodeBase64byteBuffer = null;

					try {
						decodeBase64byteBuffer = decrypt(secretKey, decodeBase64byte);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed decryption leaves the buffer null and reports error 0 instead of
					// the status.
					NetworkTaskReturn(decodeBase64byteBuffer, decodeBase64byteBuffer == null ? NETWORK_ERROR_VALUE : http.getResponseCode());
				} else {
					if (Byteoutput.size() != 0)
						NetworkTaskReturn(Byteoutput.toByteArray(), http.getResponseCode());
					else
						NetworkTaskReturn(null, NETWORK_ERROR_VALUE);
				}

				Byteoutput.close();
				postReq.close();
			}
			// This local shadows the field; NetworkWorkingFinish then stops the timer and clears
			// the field as well.
			http.disconnect(); 
			http = null;
			NetworkWorkingFinish();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			NetworkTaskReturn(null, NETWORK_ERROR_VALUE);
			NetworkWorkingFinish();
		} catch (IOException e) {
			e.printStackTrace();
			NetworkWorkingFinish();
			if (retryPacket || blnReturned) {
				NetworkTaskReturn(null, NETWORK_ERROR_VALUE);
			} else {
				retryPacket = true;
				connectThradTask(strURL, strDATA, nTimeOut, nKeyValue, cyper);
				retryPacket = false;
			}
			
		} catch (NullPointerException e) {
			e.printStackTrace();
			NetworkTaskReturn(null, NETWORK_ERROR_VALUE);
			NetworkWorkingFinish();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}
}
