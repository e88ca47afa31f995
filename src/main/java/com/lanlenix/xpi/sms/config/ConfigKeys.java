/*
 * Names the configuration entries of an HTTP-based SMS gateway as string keys, grouped under three
 * tabs (general, mobile number, response parsing), and gives each one a numeric id. allKeys and
 * allIds are parallel arrays: the id at index i belongs to the key at index i, so code can map
 * between the two by position. Both arrays hold 26 entries, and no two ids repeat.
 */
package com.lanlenix.xpi.sms.config;

/**
 * Interface fields are implicitly public static final, so every entry here is a constant shared by
 * any class that references or implements this interface.
 */
public interface ConfigKeys {
    /**
     * Tab entries sit in allKeys alongside ordinary settings; their ids (701, 702, 703) are kept
     * apart from the setting ids.
     */
    String generalTab = "general-tab";

    String url = "url";
    String proxyHost = "proxy-host";
    String proxyPort = "proxy-port";
    String account = "account";
    String password = "password";
    String useBasicAuthentication = "use-basic-authentication";
    String post = "post";
    String followRedirects = "follow-redirects";
    String useHttp11 = "use-http11";
    String userAgent = "user-agent";
    String additionalHeaders = "additional-headers";
    String timeout = "timeout";
    String connectionTimeout = "connection-timeout";
    
    String mobileNumberTab = "mobile-number-tab";
    
    String mobileNumberHeader = "mobile-number-header";
    String removeCharacters = "remove-characters";
    String replacePrefix = "replace-prefix";
    String replaceWith = "replace-with";

    String responseParsingTab = "response-parsing-tab";
    
    String responseParsingHeader = "response-parsing-header";
    
    String successResponseCodes = "success-response-codes";
    String failureResponseCodes = "failure-response-codes";
    String successResponseBody = "success-response-body";
    String failureResponseBody = "failure-response-body";
    
    String defaultSuccess = "default-success";

    /**
     * Order matters: it must follow allIds entry for entry, since the pairing is by index alone.
     */
    String[] allKeys = new String[]{
        ConfigKeys.generalTab,        

        ConfigKeys.url,
        ConfigKeys.proxyHost,
        ConfigKeys.proxyPort,
        ConfigKeys.account,
        ConfigKeys.password,
        ConfigKeys.useBasicAuthentication,
        
        ConfigKeys.post,
        ConfigKeys.followRedirects,
        ConfigKeys.useHttp11,
        ConfigKeys.userAgent,
        ConfigKeys.additionalHeaders,
        ConfigKeys.timeout,
        ConfigKeys.connectionTimeout,
        
        ConfigKeys.mobileNumberTab,
        ConfigKeys.mobileNumberHeader,
        ConfigKeys.removeCharacters,
        ConfigKeys.replacePrefix,
        ConfigKeys.replaceWith,
        
        ConfigKeys.responseParsingTab,
        ConfigKeys.responseParsingHeader,
        
        ConfigKeys.successResponseCodes,
        ConfigKeys.failureResponseCodes,
        ConfigKeys.successResponseBody,
        ConfigKeys.failureResponseBody,
        
        ConfigKeys.defaultSuccess
    };

    // ids of the keys above, in the same order as allKeys
    int generalTabId = 701;
   	
   	/**
   	 * Setting ids are not in key order; for example, url is 0, post is 1 and password is 2, while
   	 * account is 402.
   	 */
   	int urlId = 0;
   	int proxyHostId = 14;
   	int proxyPortId = 15;
   	int accountId = 402;
   	int passwordId = 2;
   	int useBasicAuthenticationId = 408;
   	
   	int postId = 1;
   	int followRedirectsId = 301;
   	int useHttp11Id = 302;
   	int userAgentId = 333;
   	int additionalHeadersId = 339;
   	
   	int timeoutId = 3;
   	int connectionTimeoutId = 300;
   	
   	int mobileNumberTabId = 702;
   	
   	int mobileNumberHeaderId = 4;
   	int removeCharactersId = 5;
   	int replacePrefixId = 6;
   	int replaceWithId = 7;
   	
   	int responseParsingTabId = 703;
   	
   	int responseParsingHeaderId = 8;
   	
   	int successResponseCodesId = 9;
   	int failureResponseCodesId = 10;
   	int successResponseBodyId = 11;
   	int failureResponseBodyId = 12;
   	int defaultSuccessId = 13;
   	
   	/**
   	 * A key added to one array but not the other shifts every later pairing: for example, dropping
   	 * useHttp11Id would give useHttp11 the id 333 and userAgent the id 339.
   	 */
   	int[] allIds = new int[] {
        generalTabId,
       	
       	urlId,
       	proxyHostId,
       	proxyPortId,
       	accountId,
       	passwordId,
       	useBasicAuthenticationId,
       	
       	postId,
       	followRedirectsId,
       	useHttp11Id,
       	userAgentId,
       	additionalHeadersId,
       	
       	timeoutId,
       	connectionTimeoutId,
       	
       	mobileNumberTabId,
       	
       	mobileNumberHeaderId,
       	removeCharactersId,
       	replacePrefixId,
       	replaceWithId,
       	
       	responseParsingTabId,
       	
       	responseParsingHeaderId,
       	
       	successResponseCodesId,
       	failureResponseCodesId,
       	successResponseBodyId,
       	failureResponseBodyId,
       	defaultSuccessId
	};
}
