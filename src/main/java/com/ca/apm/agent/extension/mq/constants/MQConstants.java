/*
 * Names the agent configuration property keys, their default values, handshake connection
 * defaults, SOAP correlation markers and metric path fragments used by the MQ extension, as static
 * constants. It also builds cipherMap once, in a static initializer, when the class is first
 * loaded, so the map is filled before any caller can read it. Every member is static, and the
 * class is never instantiated for its state.
 */
package com.ca.apm.agent.extension.mq.constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract so it cannot be instantiated directly; callers reach every member through the
 * class name.
 */
public abstract class MQConstants {

     /**
      * Maps a cipher spec short name to a JRE cipher suite name; HashMap.get returns null for a
      * short name that has no entry, so callers must handle null. The only puts in this class are
      * in the static block below.
      */
     public static Map<String, String> cipherMap = new HashMap<String, String>();
    
     /******************CROSS PROCESS*********************************************/
     public static final String MQ_CROSS_PROCESS_TRACING_PROPERTY  = "introscope.agent.mq.crossprocesstracing.enabled";
     /**
      * Each *_DEFAULT_VAL constant is the value paired with the property key declared just above
      * it.
      */
     public static final boolean MQ_CROSS_PROCESS_TRACING_PROPERTY_DEFAULT_VAL  = false;
     public static final String MQ_TRUSTSTORE_FILE_PATH_PROPERTY 		=	"introscope.agent.mq.truststore.path";	
     public static final String MQ_KEYSTORE_PATH_PROPERTY 				= 	"introscope.agent.mq.keystore.path";
     public static final String MQ_KEYSTORE_PASS_PROPERTY 				= 	"introscope.agent.mq.keystore.password";  	 
    
     /*****************PROPERTY_FOT_EXCLUDING*******************/
     public static final String MQ_EXCLUDE_QUEUE_MANAGER_LIST_PROPERTY = "introscope.agent.mq.tracing.exclude.queuemanager.list";
     public static final String MQ_EXCLUDE_QUEUE_REGEX_PROPERTY_KEY    = "mq.tracing.exclude.queues.regex";
     
     /************QM Connection & Handshake ************************************************/
     
     public static final String MQ_CREATE_CONNECTION_ENABLED_PROPERTY_KEY         = "introscope.agent.mq.qm.connection.create.enable";
     public static final boolean MQ_CREATE_CONNECTION_ENABLED_PROPERTY_KEY_DEFAULT_VAL = true;
     public static final String MQ_SYSVIEW_TRACING_ENABLED_PROPERTY               = "introscope.agent.mq.sysviewtracing.enabled";
     public static final boolean MQ_SYSVIEW_TRACING_ENABLED_PROPERTY_DEFAULT_VAL  = false;
     public static final String MQ_HEADER_INSERTION_PROPERTY                      = "introscope.agent.mq.headerinsertion.enabled";
     public static final boolean MQ_HEADER_INSERTION_PROPERTY_DEFAULT_VAL           = true;
     public static final String MQ_HEADER_READ_PROPERTY                           = "introscope.agent.mq.headerread.enable";
     public static final boolean MQ_HEADER_READ_PROPERTY_DEFAULT_VAL                = true;
     /**
      * Despite its name, this holds the key for the maximum connection count, and
      * MQ_QUEUE_MANAGER_CONNECTION_MAX_COUNT (500) is its paired default; the connection size key
      * on the next lines pairs with 100 in the same way.
      */
     public static final String MQ_CREATE_QUEUE_MANAGER_CONNECTION                = "introscope.agent.mq.max.cpt.connections";
     public static final Integer MQ_QUEUE_MANAGER_CONNECTION_MAX_COUNT            = 500;
     public static final String MQ_QUEUE_MANAGER_CONNECTION_FOR_QMNAME            = "introscope.agent.mq.queuemanager.connection.size";
     public static final Integer MQ_QUEUE_MANAGER_CONNECTION_FOR_QMNAME_SIZE      = 100;
     /**
      * The four flag words are string forms, so they must be compared with equals() against
      * property text rather than with ==.
      */
     public static final String ENABLE                                            = "enable";
     public static final String DISABLE                                           = "disable";
     public static final String TRUE                                              = "true";
     public static final String FALSE                                             = "false";
     /*************MQ AGENT HANDSHAKE************************************************************/
     public static final String MQAGENT_PREPEND = "MQClient-";
     public static final String HANDSHAKE_QM_HOST_DEFAULT                         = "localhost";
     public static final String HANDSHAKE_QM_CHANNEL_DEFAULT1                     = "SYSTEM.AUTO.SVRCONN";
     public static final String HANDSHAKE_QM_CHANNEL_DEFAULT2                     = "SYSTEM.DEF.SVRCONN";
     /**
      * Holds the same channel name as HANDSHAKE_QM_CHANNEL_DEFAULT1, so either constant yields the
      * same default.
      */
     public static final String HANDSHAKE_QM_CHANNEL_DEFAULT                 	  = "SYSTEM.AUTO.SVRCONN";

 	/**
 	 * new Integer always creates a fresh boxed object that is not taken from the Integer cache, so
 	 * compare these values with equals() or by unboxing, never with ==.
 	 */
 	public static final Integer HANDSHAKE_QM_PORT_DEFAULT  = new Integer(1414);
 	public static final String HANDSHAKE_QUEUE_NAME_DEFAULT  = "CA_WILY_HANDSHAKE";
 	public static final Integer HANDSHAKE_QM_CHARACTER_SET_DEFAULT = new Integer(819);
 	
     
     public static final String VALUE_HANDSHAKE_QM_SSL_ENABLE  = "enable";
     public static final String VALUE_HANDSHAKE_QM_SSL_DISABLE = "disable";
     /**
      * The SSL default equals VALUE_HANDSHAKE_QM_SSL_DISABLE, so an unset value behaves the same
      * as an explicit "disable".
      */
     public static final String HANDSHAKE_QM_SSL_DEFAULT                          = "disable";
     public static final String HANDSHAKE_QM_CHANNEL_CIPHERSPEC_DEFAULT			  = "";
     public static final String MQ_HANDSHAKE_EXTRACT_USERID_PROPERTY				 = "introscope.agent.mq.handshake.extract.userid";
     public static final String VALUE_HANDSHAKE_EXTRACT_USERID_ENABLE			 = "enable";
     
     /**
      * The same "|" separator joins the segments in DYNAMIC_QUEUES and DYNAMIC_TOPICS below, for
      * example "Queues" and "Dynamic Queues".
      */
     public static final String PIPE = "|";
     /**
      * The upper bound 999999999 is below Integer.MAX_VALUE (2147483647), so it fits in an int
      * with room to spare.
      */
     public static int AGENT_ID_MAX = 999999999;
     public static int AGENT_ID_MIN = 1;

     
     
     
     /**
      * Holds the same key string as MQ_CREATE_CONNECTION_ENABLED_PROPERTY_KEY, so both names read
      * the same setting; here the default is the string "true" rather than a boolean.
      */
     public static final String MQ_QM_CONNECTION_PROPERTY = "introscope.agent.mq.qm.connection.create.enable";
     public static final String MQ_QM_CONNECTION_DEFAULT = "true";
     /**
      * A sentinel that differs from HANDSHAKE_QM_CHARACTER_SET_DEFAULT, so code can tell "no
      * character set chosen" apart from the default.
      */
     public static final int UNSET_CHAR_SET = -1;
     public static final String PROPERTY_MQ_CUSTOM_CORRELATION_LEVEL = "introscope.agent.mq.custom.correlation.enabled";
     public static final boolean PROPERTY_MQ_CUSTOM_CORRELATION_LEVEL_DEFAULT_VALUE = true;
     
     /**
      * File.separator depends on the platform: "/" on Unix-like systems and "\" on Windows.
      */
     public static final String FILE_SAPARATOR = File.separator;
     /**
      * These three are the standard JSSE system property names for the trust store, the key store
      * and the key store password.
      */
     public static final String javax_net_ssl_trustStore = "javax.net.ssl.trustStore";
     public static final String javax_net_ssl_keyStore = "javax.net.ssl.keyStore";
     public static final String javax_net_ssl_keyStorePass = "javax.net.ssl.keyStorePassword";
     public static final String SYSTEM_PROPERTY_MQAGENTPROFILE = "com.wily.mqpp.mqagentProfile";
 	 
 	/*****************SOAP SPECIFIC CONST*****************/
 	 public static final String COR_ID_FOR_SOAP_INVOCATION = "CorIDForSOAPInvocation";
 	 /**
 	  * The start marker leaves out ">", so it still matches an opening tag that carries
 	  * attributes, such as <CorIDForSOAPInvocation id="1">; the end marker is the full closing
 	  * tag.
 	  */
 	 public static final String SOAP_COR_ID_XML_STARTSTRING = "<CorIDForSOAPInvocation";
 	 public static final String SOAP_COR_ID_XML_ENDSTRING = "</CorIDForSOAPInvocation>";
 	
 	 
 	public static final String PROPERTY_MQHEADER_INSERTION_ENABLED = "mq.headerinsertion.enabled";
 	public static final String PROPERTY_MQHEADER_READ_ENABLED = "mq.headerread.enabled";
 	 
 	/**
 	 * These two are metric path fragments whose segments are split by PIPE.
 	 */
 	public static final String DYNAMIC_QUEUES = "Queues|Dynamic Queues";    
 	public static final String DYNAMIC_TOPICS = "Topics|Dynamic Topics";
 	public static final String DISTRIBUTION_LIST = "DistributionList";
 	


	static {
		
		/*
		 * Maps the MQ specific cipher spec short names to the JRE cipher
		 * suite names.
		 */
		cipherMap.put("NULL_MD5", "SSL_RSA_WITH_NULL_MD5");
		// Entries are added one by one at class initialization; a repeated key would overwrite the
		// earlier value, and the keys written here are all different.
		cipherMap.put("NULL_SHA", "SSL_RSA_WITH_NULL_SHA");
		cipherMap.put("RC4_MD5_EXPORT", "SSL_RSA_EXPORT_WITH_RC4_40_MD5");
		cipherMap.put("RC4_MD5_US", "SSL_RSA_WITH_RC4_128_MD5");
		cipherMap.put("RC4_SHA_US", "SSL_RSA_WITH_RC4_128_SHA");
		cipherMap.put("RC2_MD5_EXPORT", "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5");
		// Several short names share one suite; for example, both DES_SHA_EXPORT and
		// TLS_RSA_WITH_DES_CBC_SHA map to SSL_RSA_WITH_DES_CBC_SHA.
		cipherMap.put("DES_SHA_EXPORT", "SSL_RSA_WITH_DES_CBC_SHA");

		cipherMap.put("RC4_56_SHA_EXPORT1024", "SSL_RSA_EXPORT1024_WITH_RC4_56_SHA");
		cipherMap.put("DES_SHA_EXPORT1024", "SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA");
		cipherMap.put("TRIPLE_DES_SHA_US", "SSL_RSA_WITH_3DES_EDE_CBC_SHA");

		cipherMap.put("TLS_RSA_WITH_AES_128_CBC_SHA", "SSL_RSA_WITH_AES_128_CBC_SHA");
		cipherMap.put("TLS_RSA_WITH_AES_256_CBC_SHA", "SSL_RSA_WITH_AES_256_CBC_SHA");
		cipherMap.put("TLS_RSA_WITH_DES_CBC_SHA", "SSL_RSA_WITH_DES_CBC_SHA");
		cipherMap.put("TLS_RSA_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA");

		cipherMap.put("FIPS_WITH_DES_CBC_SHA", "SSL_RSA_FIPS_WITH_DES_CBC_SHA");
		cipherMap.put("FIPS_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_FIPS_WITH_3DES_EDE_CBC_SHA");

		// The digest suffix of a key need not appear in its value; for example,
		// ECDHE_ECDSA_3DES_EDE_CBC_SHA256 maps to SSL_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA, so look
		// names up in the map rather than building them from the key.
		cipherMap.put("ECDHE_ECDSA_3DES_EDE_CBC_SHA256", "SSL_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA");
		cipherMap.put("ECDHE_ECDSA_AES_128_CBC_SHA256", "SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
		cipherMap.put("ECDHE_ECDSA_AES_128_GCM_SHA256", "SSL_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
		cipherMap.put("ECDHE_ECDSA_AES_256_CBC_SHA384", "SSL_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
		cipherMap.put("ECDHE_ECDSA_AES_256_GCM_SHA384", "SSL_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
		cipherMap.put("ECDHE_ECDSA_NULL_SHA256", "SSL_ECDHE_ECDSA_WITH_NULL_SHA");
		cipherMap.put("ECDHE_ECDSA_RC4_128_SHA256", "SSL_ECDHE_ECDSA_WITH_RC4_128_SHA");

		cipherMap.put("ECDHE_RSA_3DES_EDE_CBC_SHA256", "SSL_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA");
		cipherMap.put("ECDHE_RSA_AES_128_CBC_SHA256", "SSL_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
		cipherMap.put("ECDHE_RSA_AES_128_GCM_SHA256", "SSL_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
		cipherMap.put("ECDHE_RSA_AES_256_CBC_SHA384", "SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
		cipherMap.put("ECDHE_RSA_AES_256_GCM_SHA384", "SSL_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
		cipherMap.put("ECDHE_RSA_NULL_SHA256", "SSL_ECDHE_RSA_WITH_NULL_SHA");
		cipherMap.put("ECDHE_RSA_RC4_128_SHA256", "SSL_ECDHE_RSA_WITH_RC4_128_SHA");

		// In these TLS_RSA_* entries the key's "TLS_" prefix becomes "SSL_" in the value; for
		// example, TLS_RSA_WITH_AES_128_GCM_SHA256 maps to SSL_RSA_WITH_AES_128_GCM_SHA256.
		cipherMap.put("TLS_RSA_WITH_AES_128_CBC_SHA256", "SSL_RSA_WITH_AES_128_CBC_SHA256");
		cipherMap.put("TLS_RSA_WITH_AES_128_GCM_SHA256", "SSL_RSA_WITH_AES_128_GCM_SHA256");
		cipherMap.put("TLS_RSA_WITH_AES_256_CBC_SHA256", "SSL_RSA_WITH_AES_256_CBC_SHA256");
		cipherMap.put("TLS_RSA_WITH_AES_256_GCM_SHA384", "SSL_RSA_WITH_AES_256_GCM_SHA384");
		cipherMap.put("TLS_RSA_WITH_NULL_SHA256", "SSL_RSA_WITH_NULL_SHA256");
		cipherMap.put("TLS_RSA_WITH_RC4_128_SHA256", "SSL_RSA_WITH_RC4_128_SHA");
	}
	
}
