package com.obvanix.pd.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The accept/refuse rules of the input checks. */
public class InputValidatorTest {

	@Test
	public void phoneIsElevenDigitsFromOne() {
		assertTrue(InputValidator.isPhone("13800138000"));
		assertFalse(InputValidator.isPhone("23800138000"));
		assertFalse(InputValidator.isPhone("1380013800"));
		assertFalse(InputValidator.isPhone("1380013800a"));
		assertFalse(InputValidator.isPhone(null));
	}

	@Test
	public void emailNeedsNameAtDottedHost() {
		assertTrue(InputValidator.isEmail("a.b+c@mail.example.com"));
		assertFalse(InputValidator.isEmail("a@localhost"));
		assertFalse(InputValidator.isEmail("a b@mail.com"));
		assertFalse(InputValidator.isEmail("@mail.com"));
	}

	@Test
	public void verifyCodeIsFourToSixDigits() {
		assertTrue(InputValidator.isVerifyCode("1234"));
		assertTrue(InputValidator.isVerifyCode("123456"));
		assertFalse(InputValidator.isVerifyCode("123"));
		assertFalse(InputValidator.isVerifyCode("1234567"));
		assertFalse(InputValidator.isVerifyCode("12a4"));
	}

	@Test
	public void passwordIsSixToTwentyVisibleCharacters() {
		assertTrue(InputValidator.isPassword("abc123"));
		assertTrue(InputValidator.isPassword("A!b@c#d$e%f^g&h*i(j)"));
		assertFalse(InputValidator.isPassword("abc12"));
		assertFalse(InputValidator.isPassword("abc 123"));
		assertFalse(InputValidator.isPassword("abcdefghij01234567890"));
		assertFalse(InputValidator.isPassword("密码密码密码"));
	}

	@Test
	public void accountIsPhoneEmailOrId() {
		assertTrue(InputValidator.isAccount("13800138000"));
		assertTrue(InputValidator.isAccount("a@mail.com"));
		assertTrue(InputValidator.isAccount("guest_1024"));
		assertFalse(InputValidator.isAccount("abc"));
		assertFalse(InputValidator.isAccount("with space"));
		assertFalse(InputValidator.isAccount(null));
	}
}
