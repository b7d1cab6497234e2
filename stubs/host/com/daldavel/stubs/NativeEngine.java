/*
 * Stand-in for the game's native engine library: a Robolectric shadow of each native method of
 * WrapperUserDefined. It prints every call with its arguments and keeps the calls in order.
 */
package com.daldavel.stubs;

import com.daldavel.wrapper.WrapperUserDefined;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(WrapperUserDefined.class)
public class NativeEngine {

	/** One call that reached the engine: the native method's name and its arguments. */
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object... args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder text = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++) {
				Object arg = args[i];
				if (i > 0)
					text.append(", ");
				if (arg instanceof byte[])
					text.append("byte[").append(((byte[])arg).length).append(']');
				else if (arg instanceof int[])
					text.append("int[").append(((int[])arg).length).append(']');
				else
					text.append(arg);
			}
			return text.append(')').toString();
		}
	}

	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	private static void record(String name, Object... args) {
		Call call = new Call(name, args);
		System.out.println("engine: " + call);
		calls.add(call);
	}

	@Implementation
	protected static void nativeEffectSoundLoad(String strFileName) {
		record("nativeEffectSoundLoad", strFileName);
	}

	@Implementation
	protected static void nativeThreadCallAvatarDrawFlag(String i64UserID) {
		record("nativeThreadCallAvatarDrawFlag", i64UserID);
	}

	@Implementation
	protected static void nativeAndroidThreadResourceLoader() {
		record("nativeAndroidThreadResourceLoader");
	}

	@Implementation
	protected static void nativeNetworkReturn(byte[] strData, int nReturnCode, int nKeyValue) {
		record("nativeNetworkReturn", strData, nReturnCode, nKeyValue);
	}

	@Implementation
	protected static void nativeExitButtonClicked() {
		record("nativeExitButtonClicked");
	}

	@Implementation
	protected static void nativePatchAgreePopupDone() {
		record("nativePatchAgreePopupDone");
	}

	@Implementation
	protected static void nativeInAppConfimAgreeComplete() {
		record("nativeInAppConfimAgreeComplete");
	}

	@Implementation
	protected static void nativeSetTextImageSpec(int[] png, int ImageWidth, int ImageHeight) {
		record("nativeSetTextImageSpec", png, ImageWidth, ImageHeight);
	}
}
