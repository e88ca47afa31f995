package com.lanlenix.core.controller.sms.template;

import com.lanlenix.core.plugins.plugin.Plugin;
import com.lanlenix.core.plugins.plugin.PluginConstants;

/**
 * Parameterizable SMS template capable of rendering a message based on a template and set
 * of parameters.
 */
public interface SmsTemplate extends Plugin {
   
   /**
    * Configures this plug-in instance.
    * 
    * @param templateName the name of this template
    * @param configuration the configuration
    * @throws TemplateException on any error
    */
   void configure(String templateName, PluginConstants configuration) throws TemplateException;
   
   /**
    * Validates the plug-in configuration.
    * 
    * @throws TemplateException on any error
    */
   void validate() throws TemplateException;
   
   /**
    * Set the parameters used when rendering (expanding) the template.
    * 
    * @param parameters the rendering (expansion) parameters
    * @throws TemplateException on any error
    */
   void setParameters(SmsParameters parameters) throws TemplateException;

   /**
    * Renders the template based on the specified parameters.
    * 
    * @param language the language
    * @return the rendered message
    */
   String render(String language);

}
