package com.obvanix.pd.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PDReflectResultTest {

	@Test
	public void resultsCarryTheStateCodesTheGameSideReads() throws Exception {
		final List<JSONObject> results = new ArrayList<JSONObject>();
		PDReflectResult.setHandleCallback(result -> {
			try {
				results.add(new JSONObject(result));
			} catch (Exception e) {
				throw new AssertionError(result, e);
			}
		});
		Bundle login = new Bundle();
		login.putString("token", "tok");
		login.putString("userid", "42");
		PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, login);
		PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
		PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
		PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
		PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
		PDReflectResult.callBackLogout(ResultCode.RESULT_CODE_FAIL, new Bundle());
		PDReflectResult.callBackInit(ResultCode.RESULT_CODE_FAIL);

		int[] expected = { 102, 103, 108, 109, 110, 105, 101 };
		assertEquals(expected.length, results.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], results.get(i).getInt("state_code"));
		}
		assertEquals("tok", results.get(0).getString("token"));
		assertEquals("42", results.get(0).getString("userid"));

		// the screens' own results must not look like login, logout, pay or init to the game side
		results.clear();
		PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, new Bundle());
		PDReflectResult.callBackUserInitCenter(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
		PDReflectResult.callBackFAQ(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
		assertEquals(3, results.size());
		for (JSONObject r : results) {
			int code = r.getInt("state_code");
			assertTrue(code + "", code > 110 || code == 106 || code == 107);
		}
	}
}
