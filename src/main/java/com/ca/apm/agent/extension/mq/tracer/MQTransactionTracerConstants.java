/*
 * Holds constant values shared by the MQ tracer code: a correlation property key and value,
 * special queue and application names, integer option and reason values, JMS property names for
 * MQMD fields, text keys with their separators, queue type codes, and name prefixes. They are
 * compile-time constants, so code that uses them has the values inlined and must be recompiled
 * after a value changes.
 */
package com.ca.apm.agent.extension.mq.tracer;

public interface MQTransactionTracerConstants
{
	public static final String CorIDKey = "CorMQMessageID";
	/** Meant for Correlating Producer & Consumer **/
	public static final String CorIDValue = "IScopeMQID";
	
	public static final String ZERO_MQ_ID = "000000000000000000000000000000000000000000000000";
	public static final String REPLY_TO_QUEUE = "CA_WILY_REPLY_NONE";
	public static final String ADMIN_ACTIVITY_QUEUE = "SYSTEM.ADMIN.ACTIVITY.QUEUE";
        /**
         * Includes the trailing dot, so ADMIN_ACTIVITY_QUEUE begins with this prefix.
         */
        public static final String SYSTEM_QUEUE_SYMBOL = "SYSTEM.";
	public static final int Q_OPEN_OPTIONS = 8240;
	public static final int Q_INQUIRE_OPEN_OPTIONS = 96;
	public static final int Q_SET_OPEN_OPTIONS = 1024;
	public static final int NO_MSG_AVAILABLE = 2033;
	/**
	 * Padded with three trailing spaces to eight characters, and the spaces are part of the value.
	 */
	public static final String DUMMY_MESSAGE_FORMAT = "MQSTR   ";
	public static final int REPORT_OPTIONS= 4;
	public static final String JMS_IBM_MQMD_MSGTYPE = "JMS_IBM_MQMD_MsgType";
	public static final String JMS_IBM_MQMD_FEEDBACK = "JMS_IBM_MQMD_Feedback";
	public static final String JMS_REPORT_OPTION_PROPERTY = "JMS_IBM_MQMD_Report";
	public static final String MQMD_WRITE_ENABLED_PROPERTY = "mdWriteEnabled";
	

	public static final String DUMMY_APP_NAME = "CA_WILY_MQPP";

	public static final String KEY_APPLICATION_NAME     = "APPLICATION_NAME";
	public static final String KEY_PUT_DATE_TIME        = "PUT_DATE_TIME";
	public static final String KEY_QUEUE_NAME           = "QUEUE_NAME";
	public static final String KEY_USER_ID              = "USER_ID";
	public static final String KEY_MESSAGE_EXPIRY       = "MESSAGE_EXPIRY";
	public static final String KEY_BASE_QUEUE_NAME  	= "BASE_QUEUE_NAME";
	public static final String KEY_QUEUE_MANAGER_NAME 	= "QUEUE_MANAGER_NAME";
	/**
	 * The key/value separator is a single character, while KEY_SEPARATOR is two characters.
	 */
	public static final String KEY_VALUE_SEPARATOR      = "=";
	public static final String KEY_SEPARATOR            = "||";
	
	/**
	 * Queue definition type codes are kept apart from these queue type codes, since 3 appears in
	 * both groups with different meanings.
	 */
	public static final int  MQ_Q_TYPE_LOCAL = 1;
	public static final int  MQ_Q_TYPE_ALIAS = 3;
	public static final int  MQ_Q_TYPE_REMOTE = 6;
	public static final int  MQ_Q_TYPE_CLUSTER = 7;
        public static final int  MQ_Q_DEF_TYPE_PERMANENT_DYNAMIC = 2;
        public static final int  MQ_Q_DEF_TYPE_TEMPORARY_DYNAMIC = 3;

	// Message Type for MQMessage : MQC.MQMT_REPORT Value=4
	public static final int MESSAGE_TYPE_REPORT= 4;
	
	// Feedback for MQMessage : MQpropConstants.FEEDBACK_NONE Value=0
	public static final int FEEDBACK_NONE= 0;
	
	// Feedback from Sysview
	public static final int SYSVIEW_FEEDBACK_TRACE= 99990000; 
	/**
	 * Differs from SYSVIEW_FEEDBACK_TRACE by exactly one.
	 */
	public static final int SYSVIEW_FEEDBACK_TRACE_PROPAGATE= 99990001; 

	/**
	 * The two prefixes differ only in their leading word, and both end in the same three
	 * characters.
	 */
	public static final String QUEUE_NAME = "queue_//";
	public static final String TOPIC_NAME = "topic_//";
}
