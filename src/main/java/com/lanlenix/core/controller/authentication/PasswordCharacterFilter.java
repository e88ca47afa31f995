package com.lanlenix.core.controller.authentication;

/**
 * Normalises the list of characters a password policy disallows: each character is kept once, in
 * its first position, and white space and control characters are dropped, since they cannot be
 * typed in a password field.
 */
public class PasswordCharacterFilter
{
  /**
   * The filter holds no state, so the one eager instance serves every caller.
   */
  private static final PasswordCharacterFilter INSTANCE = new PasswordCharacterFilter();

  private PasswordCharacterFilter()
  {
  }

  public static PasswordCharacterFilter getInstance()
  {
    return INSTANCE;
  }

  /**
   * For example " a#a$\t#" gives "a#$". Null gives "".
   */
  public String filter(String characters)
  {
    StringBuffer result = new StringBuffer();
    if (characters == null) {
      return "";
    }
    for (int i = 0; i < characters.length(); i++) {
      char c = characters.charAt(i);
      if (Character.isWhitespace(c) || Character.isISOControl(c)) {
        continue;
      }
      // A repeat is looked up among the characters kept so far, so each character keeps its first
      // position.
      if (result.indexOf(String.valueOf(c)) < 0) {
        result.append(c);
      }
    }
    return result.toString();
  }
}
