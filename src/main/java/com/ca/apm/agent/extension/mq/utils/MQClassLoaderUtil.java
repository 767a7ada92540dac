package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Initializes the MQ Classes and related util methods
 */
public abstract class MQClassLoaderUtil implements MQClassConstants {

	/* Class name for use in log messages. */
	private static final String CLASS_NAME = "MQClassLoaderUtil.";

	/* Class objects used for instantiation. valid after initialize method */
	public static Class<?> CLS_MQEnvironment = null;
	public static Class<?> CLS_MQMessage = null;
	public static Class<?> CLS_MQException = null;
	public static Class<?> CLS_Message = null;
	public static Class<?> CLS_Destination = null;

	/* Methods for dynamic invocation. */
	public static Method mRFH2Message_get = null;

	/* Fields for dynamic invocation. */
	public static Field fMQEnvironment_hostname = null;
	public static Field fRFH2Message_usrBuff = null;

	private static boolean loadSuccess = false;

	/* IModuleFeedbackChannel for on-screen logging. */
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

 	/**
 	 * Initializes MQ Classes and utility APIs
	 * Loads and initializes MQ classes using the ClassLoader.
	 * @param classLoader the class loader used to load the MQ and JMS classes
	 * @return boolean loadSuccess true if load was successful, false otherwise
	 */
	public static boolean initialize(final ClassLoader classLoader) {
		try {
			// After one success, later calls return true without loading anything. This holds even
			// when a different class loader is passed. The flag is not synchronized.
			if (!loadSuccess) {
				if (logger.isDebugEnabled(MQPPLog.getModule())) {
					logger.debug(MQPPLog.getModule(), CLASS_NAME + "initialize(ClassLoader) entry");
				}
	
				//The following code loads all the required class to trace, trace API and other utility required 
				
				CLS_MQEnvironment = Class.forName("com.ibm.mq.MQEnvironment", false, classLoader);
		        CLS_MQMessage = Class.forName("com.ibm.mq.MQMessage", false, classLoader);
		        CLS_MQException = Class.forName("com.ibm.mq.MQException", false, classLoader);
		        // getField requires hostname to be a public field of MQEnvironment, declared or
		        // inherited.
		        fMQEnvironment_hostname = CLS_MQEnvironment.getField("hostname");
		       
		        // If a later step fails, the fields set before it keep their values while
		        // loadSuccess is false.
		        CLS_Message = Class.forName("javax.jms.Message", false, classLoader);
		        CLS_Destination = Class.forName("javax.jms.Destination", false, classLoader);
		        
				loadSuccess = true;
				if (logger.isDebugEnabled(MQPPLog.getModule())) {
					logger.debug(MQPPLog.getModule(), CLASS_NAME + "initialize(ClassLoader)  successful");
				}
			}
		} catch (Exception e) {
				
				MQPPLog.getLogger().error(MQPPLog.getModule(), CLASS_NAME + "initialize(ClassLoader) Exception: "
							+ e.getMessage()
							+ ". Make sure that MQ libraries such as com.ibm.mq.jar and com.ibm.mqjms.jar exist in server class path.");

			if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(MQPPLog.getModule(), CLASS_NAME + "initialize(ClassLoader) ", e);
			}

			// A failed call leaves the flag false, so the next call retries the whole load.
			loadSuccess = false;
		}
		return loadSuccess;
	}

}
