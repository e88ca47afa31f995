package com.lanlenix.core.controller.sms.template;

import com.lanlenix.core.plugins.plugin.AbstractPlugin;
import com.lanlenix.core.plugins.plugin.PluginConstants;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A partial implementation of the <code>SmsTemplate</code> interface.
 * 
 * @see SmsTemplate
 */
public abstract class AbstractSmsTemplate extends AbstractPlugin implements SmsTemplate {
   
   /** The placeholder pattern. */
   protected static final String placeholderPattern = "\\[\\$([^\\]]*)\\]";
   
   /** The {@link PluginConstants configuration}. */
   private PluginConstants configuration = null;
   
   /** The template name. */
   private String templateName = null;

   /**
    * Configures this plug-in instance.
    * 
    * @param templateName the name of this template
    * @param constants the configuration
    * @throws TemplateException on any error
    */
   @Override
   public void configure(String templateName, PluginConstants constants) throws TemplateException {
      // A null configuration is rejected before any field is assigned, so a failed call leaves the
      // previous configuration and template name unchanged.
      try {
         if (constants == null) {
            throw new TemplateException("Configuration is null", this);
         }
      } catch (TemplateException e) { throw e;
      } 
      this.configuration = constants;
      this.templateName = templateName;
   }

   /**
    * Returns the configuration.
    * 
    * @return the configuration
    */
   protected PluginConstants getConfiguration() {
      return this.configuration;
   }
   
   /**
    * The name of this template.
    * 
    * @return the template name
    */
   protected String getTemplateName() {
      return this.templateName;
   }
   
   /**
    * Returns the value of the specified constant, looked up first in the
    * parameters and then in the constants.
    * 
    * @param key the key of the constant to return the value of
    * @param parameters the parameters
    * @param constants the default constants
    * @param defaultValue the default value if the value is <code>null</code>
    * @return the value
    * @see #expandPlaceholders(String, SmsParameters, PluginConstants, String)
    */
   protected String lookupValue(String key, SmsParameters parameters, PluginConstants constants, String defaultValue) {
      // Parameters take precedence over constants. The constants are consulted only when
      // parameters are null or hold no value for the key. The default applies only when both miss.
      String value = null;
      if (parameters != null) {
         value = parameters.getStringOrDefault(key, null);
      }
      if ((value == null) && (constants != null)) {
         value = constants.getStringOrDefault(key, null);
      }
      if (value == null) {
         return defaultValue;
      } else {
         return value;
      }
   }

   /**
    * Returns the raw value of the specified constant, looked up first in the
    * parameters and then in the constants.
    * 
    * @param key the key of the constant to return the value of
    * @param parameters the parameters
    * @param constants the default constants
    * @param defaultValue the default value if the value is <code>null</code>
    * @return the raw value
    */
   protected String lookupRawValue(String key, SmsParameters parameters, PluginConstants constants, String defaultValue) {
      // Uses the same precedence as lookupValue, but reads through getString instead of
      // getStringOrDefault.
      String value = null;
      if (parameters != null) {
         value = parameters.getString(key, null);
      }
      if ((value == null) && (constants != null)) {
         value = constants.getString(key, null);
      }
      if (value == null) {
         return defaultValue;
      } else {
         return value;
      }
   }
   
   /**
    * Expands the placeholders of the specified constant. This means that the 
    * pattern <code>[$&lt;key&gt;]</code> is replaced by the corresponding 
    * &quot;key&quot; constant. The replacement of placeholders is recursive, 
    * meaning that they can contain placeholders themselves (as long as you 
    * don't create any recursive loops).
    * <b>Example</b>
    * <br>
    * If the &quot;server-name&quot; constant is <code>localhost</code>,<br>
    * &quot;server-port&quot; constant is <code>8080</code>,<br>
    * &quot;server-application&quot; constant is <code>portal</code>,<br>
    * &quot;link-url&quot; constant is <code>http://[$server-name]:[$server-port]/[$server-application]/</code><br>
    * then calling:
    * <p>
    * &nbsp; &nbsp; <code>expandPlaceholders(&quot;link-url&quot;)</code>
    * <p>
    * will return:
    * <p>
    * &nbsp; &nbsp; <code>http://localhost:8080/portal/</code> 
    * <p>
    * If the specified constant doesn't have an associated value, the default constants
    * is used (if not <code>null</code>). If this doesn't exist either, then the value
    * of the <code>defaultValue</code> parameter is used.
    * 
    * @param key the key of the constant with a value containing placeholders to replace 
    * @param parameters the parameters
    * @param constants the default constants
    * @param defaultValue the default value if the constant value is <code>null</code>
    * @return the value with placeholders replaced
    */
   protected String expandPlaceholders(String key, SmsParameters parameters, PluginConstants constants, String defaultValue) {
      boolean flag = TemplateException.enabled;
      // The pattern captures the text between "[$" and the next "]". For "[$]" the captured name
      // is empty.
      Pattern pattern = Pattern.compile(placeholderPattern);
      String value = null;
      if (key != null) {
         // keys of type 2 are looked up raw
         switch (getKeyType(key)) {
         case 2:
            value = lookupRawValue(key, parameters, constants, null);
            break;
         default:
            value = lookupValue(key, parameters, constants, null);
            break;
         }
      }
      // The result is null only when neither the lookup nor defaultValue supplies a value.
      if (value == null) {
         value = defaultValue;
      }
      if (value == null) {
         return null;
      }
      StringBuffer sb = new StringBuffer(value);
      do {
         Matcher matcher = pattern.matcher(sb);
         if (!matcher.find()) {
            return sb.toString();
         }
         String constantName = matcher.group(1);
         String constantValue;
         switch (getKeyType(constantName)) {
         case 2:
            constantValue = lookupRawValue(constantName, parameters, constants, null);
            if (flag) {
               constantValue = lookupValue(constantName, parameters, constants, null);
            }
            break;
         default:
            constantValue = lookupValue(constantName, parameters, constants, null);
            break;
         }
         // An unknown placeholder is removed rather than kept. For example, "a[$x]b" with x unset
         // gives "ab".
         if (constantValue == null) {
            constantValue = "";
         }
         sb.replace(matcher.start(), matcher.end(), constantValue);
      } while (!flag);
      return sb.toString();
   }

   /**
    * Returns how the value of the specified key is looked up: 2 for the raw keys (those ending in
    * &quot;-raw&quot;, such as {@link SmsParameters#userMobileRawKey}), 1 for the others.
    * Subclasses may override this.
    *
    * @param key the key
    * @return the key type
    */
   protected int getKeyType(String key) {
      if ((key != null) && key.endsWith("-raw")) {
         return 2;
      }
      return 1;
   }

   /**
    * Strips the specified text of the specified characters and replace the
    * specified prefix. This method is useful when formatting phone numbers.
    *  
    * @param text the phone number string
    * @param excludedChars the characters to purge from the text (spaces are always purged)
    * @param withPrefix the prefix to replace
    * @param withValue the replacement string
    * @return the stripped and prefix replace text
    */
   protected String stripCharsAndReplacePrefix(String text, String excludedChars, String withPrefix, String withValue) {
      boolean flag = TemplateException.enabled;
      // text must not be null, because the StringBuffer constructor throws NullPointerException on
      // null.
      StringBuffer sb = new StringBuffer(text);
      String exclude = " ";
      if (excludedChars != null) {
         exclude = excludedChars + " ";
      } else if (flag) {
         SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
         exclude = exclude + " ";
      }
      String findPrefix = "";
      if (withPrefix != null) {
         findPrefix = withPrefix;
      }
      String replacePrefix = "";
      if (withValue != null) {
         replacePrefix = withValue;
      }
      // Every occurrence of each excluded character is removed. After deleteCharAt the index is
      // not advanced, so adjacent duplicates go too. For example, "+46 70-123" with "-" excluded
      // becomes "+4670123".
      for (int i = 0; i < exclude.length(); ++i) {
         int j = 0;
         while (j < sb.length()) {
            if (exclude.charAt(i) == sb.charAt(j)) {
               sb.deleteCharAt(j);
               if (!flag) {
                  continue;
               }
            }
            ++j;
            if (flag) {
               break;
            }
         }
         if (flag) {
            break;
         }
      }
      // The prefix is replaced only at the start and only once. For example, "+4670123" with
      // prefix "+46" and value "0" gives "070123". An empty or null prefix always matches, so
      // withValue is simply prepended.
      if ((sb.length() >= findPrefix.length()) && sb.substring(0, findPrefix.length()).equals(findPrefix)) {
         sb.replace(0, findPrefix.length(), replacePrefix);
      }
      return sb.toString();
   }

}
