/*
 * Expands placeholder tokens in a metric path template into values read from the traced MQ object,
 * for resource-traced calls. INameFormatter_format copies the template into a per-thread
 * StringBuilder and scans the four tokens in PLACEHOLDERS order. For each token present it uses a
 * value cached in the InvocationData, or else asks the PlaceHolder that MonitoredClassFactory
 * returns for the invocation object, normalises the value, stores it back in the data and
 * substitutes it through replaceAll. gethostname and getlocalhost supply host names when no
 * PlaceHolder matched or a loopback name appears. A null template or a thrown error yields the
 * probe's class and method name instead.
 */
package com.ca.apm.agent.extension.mq.nameformatter;

import com.ca.apm.agent.extension.mq.MonitoredClasses.MonitoredClassFactory;
import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.MQClassLoaderUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @description: The MQNameFormatter class is used when a metric path is generated on the fly. This
 *               happens for any instrumentation point that uses resource tracing like all the MQ
 *               client Tracers. The metric path can contain one or more token like {hostname},
 *               {queuemanager} or {destinationname}.
 */
public class MQNameFormatter implements INameFormatter {
	/**
	 * Each token's array index equals its PLACEHOLDER_ constant, and the format loop visits them
	 * in this order, so host and queue manager are resolved before destination type and name.
	 */
	public final static String PLACEHOLDERS[] = new String[] { "{hostname}", "{queuemanager}",
			"{destinationtype}", "{destinationname}" };
	public final static int PLACEHOLDER_HOST_NAME = 0;
	public final static int PLACEHOLDER_QUEUEMANAGER_NAME = 1;
	public final static int PLACEHOLDER_DESTINATION_TYPE = 2;
	public final static int PLACEHOLDER_DESTINATION_NAME = 3;

	/**
	 * Fetched once when the class initializes, so it holds whatever MQPPLog.getLogger returned
	 * then: null if the agent was unavailable and no logger had been obtained before.
	 */
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	/**
	 * The agent argument is not kept; the formatter has no instance state, so one instance can
	 * serve any number of calls.
	 */
	public MQNameFormatter(IAgent agent) {
	}

	/**
	 * Each thread gets its own builder, reused across calls and overwritten at the start of each
	 * format, so formats running on different threads never share a buffer.
	 */
	private static ThreadLocal<Object> NameFormatterBuilder = new ThreadLocal<Object>() {
		@Override
		protected Object initialValue() {
			return new StringBuilder();
		}
	};

	/**
	 * Replaces every occurrence of from with to and returns the same builder; a null builder or a
	 * null to leaves it unchanged. Scanning resumes after the inserted text, so a replacement that
	 * itself contains from is not rescanned: replacing "{hostname}" with "h1" in
	 * "a|{hostname}|{hostname}" gives "a|h1|h1".
	 */
	protected StringBuilder replaceAll(StringBuilder builder, String from, String to) {
		if (builder == null || to == null) { // from can't be null or empty string
			return builder;
		}
		int index = builder.indexOf(from);
		while (index != -1) {
			builder.replace(index, index + from.length(), to);
			index += to.length(); // Move to the end of the replacement
			index = builder.indexOf(from, index);
		}
		return builder;
	}

	/**
	 * Reads the static hostname field of the MQ environment class through reflection, and only
	 * when that class has been resolved; otherwise, or on any exception, the name stays
	 * "UnknownHost". The result is trimmed but not lower-cased.
	 */
	public String gethostname() {

		String hostName = "UnknownHost";
		String override = null;
		try {
			if (MQClassLoaderUtil.CLS_MQEnvironment != null) {

				override = (String) MQClassLoaderUtil.fMQEnvironment_hostname.get(null);
				hostName = override;
				if (logger.isDebugEnabled(MQPPLog.getModule()))
					logger.debug(
							MQPPLog.getModule(),
							"MQNameFormatter:gethostname:MQEnvironment hostname: "
									+ override);
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),
					"MQNameFormatter:getHostName:Exception: " + e.getMessage());
			logger.debug(e);

		}
		// A null, blank or "UnknownHost" value, in any case, normalises to "UnknownHost"; the trim
		// is assigned back inside the test, so the later checks see the trimmed name.
		if (hostName == null || ((hostName = hostName.trim()).length() == 0)
				|| (hostName.equalsIgnoreCase("UnknownHost"))) {

			if (logger.isDebugEnabled(MQPPLog.getModule()))
				logger.debug(
						MQPPLog.getModule(),
						"MQNameFormatter:INameFormatter_format:gethostname:missing host information");
			hostName = "UnknownHost";

		} else if (hostName.equals("localhost") || hostName.equals("127.0.0.1")) {
			if (logger.isDebugEnabled(MQPPLog.getModule()))
				logger.debug(MQPPLog.getModule(),
						"MQNameFormatter:getHostName:hostname NULL getting localhost name");

			// A loopback name is swapped for the name InetAddress reports for this machine.
			hostName = getlocalhost();

		}
		return hostName;
	}

	/**
	 * Returns the local host name as InetAddress resolves it, or "UnknownHost" when the local
	 * address cannot be resolved.
	 */
	public String getlocalhost() {
		InetAddress addr;
		String hostName = "UnknownHost";
		try {
			addr = InetAddress.getLocalHost();
			if (addr != null) {
				hostName = addr.getHostName();
			}
		} catch (UnknownHostException e) {
			logger.warn(MQPPLog.getModule(),
					"MQNameFormatter:getlocalhost:UnknownHostException: "
							+ CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		return hostName;
	}

	/**
	 * Builds the resource name for one traced call. The InvocationData acts as a cache keyed by
	 * the token text: a value already stored there is used without asking the PlaceHolder again,
	 * unless it equals that token's unknown default.
	 */
	public String INameFormatter_format(String name, InvocationData data) {
		String className;
		String result = null; // stays null if formatting fails; the default name is used then
		MonitoredClassFactory monclass = null;
		PlaceHolder pholderobj = null;
		String hostName = "UnknownHost";
		String qManagerName = "UnknownQueueManager";
		String destinationType = "UnknownDestinationType";
		String destinationName = "UnknownDestination";
		className = "UnknownObject";

		if (name != null) {
			try {
				StringBuilder metricBldr = (StringBuilder) NameFormatterBuilder.get();
				// Replaces whatever the previous call on this thread left in the builder with the
				// template.
				metricBldr.replace(0, metricBldr.length(), name);

				for (int placeholder = 0; placeholder < PLACEHOLDERS.length; placeholder++) // look
																							// for
																							// each
																							// placeholder
																							// in
																							// the
																							// metric
																							// path
				{
					// Only tokens present in the template are resolved; an absent token costs one
					// indexOf and leaves its local value at the unknown default.
					int index = metricBldr.indexOf(PLACEHOLDERS[placeholder]);
					if (index >= 0) // placeholder exists
					{
						// The PlaceHolder is looked up again for every token found; with no
						// invocation object, pholderobj stays null and className stays
						// "UnknownObject" in the log lines.
						Object invocationObject = data.getInvocationObject();

						// check if InvocationObject exists in InvocationData or not
						if (invocationObject != null) {
							Class<? extends Object> objcls = invocationObject.getClass();

							MonitoredClassFactory.loadMQClasses(invocationObject);

							className = objcls.getName();
							if (logger.isDebugEnabled(MQPPLog.getModule())) {
								logger.debug(
										MQPPLog.getModule(),
										"MQNameFormatter:INameFormatter_format:InvocationObjectClass: "
												+ className);
								logger.debug(MQPPLog.getModule(),
										"MQNameFormatter:INameFormatter_format:Metric Path: " + name);
							}

							monclass = new MonitoredClassFactory();

							// The PlaceHolder is chosen by the object's runtime class name; a null
							// result sends each step below to its fallback.
							pholderobj = monclass.getInstance(className);
						}
						switch (placeholder) {
							case PLACEHOLDER_HOST_NAME:
								// Host step: a cached host is used as is; otherwise it comes from
								// the PlaceHolder or, when none matched, from gethostname.
								hostName = (String) data.get(PLACEHOLDERS[PLACEHOLDER_HOST_NAME]);
								if (hostName == null || (hostName.equals("UnknownHost"))) {
									try {
										if (pholderobj != null) {
											hostName = pholderobj.getHostName(data);
											if (logger.isDebugEnabled(MQPPLog.getModule())) {
												logger.debug(
														MQPPLog.getModule(),
														"MQNameFormatter:INameFormatter_format:after pholderobj.getHostName:Host Name: "
																+ hostName);
											}
										} else {
											hostName = gethostname();
										}
										// check if hostname is null or UnKnownHost
										if (hostName == null || ((hostName = hostName
												.trim()).length() == 0)
												|| (hostName.equalsIgnoreCase("UnknownHost"))) {

											if (logger.isDebugEnabled(MQPPLog.getModule()))
												logger.debug(MQPPLog.getModule(), "Object:"
														+ className + " missing hostname: "
														+ hostName);
											hostName = "UnknownHost";
										} else {
											// A known host is lower-cased and colons become dots,
											// e.g. "MQHost:1414" becomes "mqhost.1414".
											hostName = hostName.toLowerCase().trim();
											hostName = hostName.replace(':', '.'); // no : allowed
																					// in resource name
										}
										// Tested after lower-casing, so "LOCALHOST" is also
										// replaced by the local host name.
										if (hostName.equals("localhost")
												|| hostName.equals("127.0.0.1")) {

											hostName = getlocalhost();

										}
									} catch (Exception e) {
										logger.warn(
												MQPPLog.getModule(),
												"MQNameFormatter:INameFormatter_format:Exception: "
														+ CAMQUtils.getExceptionMessage(e));
										logger.debug(e);
										hostName = "UnknownHost";
									}

									// The normalised host, or "UnknownHost" after a failure, is
									// cached so later lookups on the same data skip the
									// PlaceHolder.
									data.put(PLACEHOLDERS[PLACEHOLDER_HOST_NAME], hostName);
								}
								metricBldr = replaceAll(metricBldr,
										PLACEHOLDERS[PLACEHOLDER_HOST_NAME], hostName);
								break;

							case PLACEHOLDER_QUEUEMANAGER_NAME:
								qManagerName = (String) data
										.get(PLACEHOLDERS[PLACEHOLDER_QUEUEMANAGER_NAME]);

								// Queue manager names are trimmed but keep their case; with no
								// PlaceHolder, the null read from the data falls through to
								// "UnknownQueueManager".
								if (qManagerName == null
										|| (qManagerName.equals("UnknownQueueManager"))) {
									try {
										if (logger.isDebugEnabled(MQPPLog.getModule()))
											logger.debug(MQPPLog.getModule(),
													"MQNameFormatter:INameFormatter_format:Inside QManager");
										if (pholderobj != null) {
											qManagerName = pholderobj.getQueueManagerName(data);
											if (logger.isDebugEnabled(MQPPLog.getModule())) {
												logger.debug(
														MQPPLog.getModule(),
														"MQNameFormatter:INameFormatter_format:after pholderobj.getQueueManagerName:Queue Manager Name: "
																+ qManagerName);
											}
										}

										if (qManagerName == null || ((qManagerName = qManagerName
												.trim()).length() == 0)) {
											if (logger.isDebugEnabled(MQPPLog.getModule())) {
												logger.debug(MQPPLog.getModule(), "Object:"
														+ className + " missing QueueManager name: "
														+ qManagerName);
											}
											qManagerName = "UnknownQueueManager";
										}
									} catch (Exception e) {
										logger.warn(
												MQPPLog.getModule(),
												"MQNameFormatter:INameFormatter_format:QueueManagerPlaceholder: "
														+ CAMQUtils.getExceptionMessage(e));
										logger.debug(e);
										qManagerName = "UnknownQueueManager";
									}
									// Stored even when it is the unknown default, which the check
									// above treats as missing, so the next lookup tries the
									// PlaceHolder again.
									data.put(PLACEHOLDERS[PLACEHOLDER_QUEUEMANAGER_NAME],
											qManagerName);
								}
								metricBldr = replaceAll(metricBldr,
										PLACEHOLDERS[PLACEHOLDER_QUEUEMANAGER_NAME], qManagerName);
								break;

							case PLACEHOLDER_DESTINATION_TYPE:
								destinationType = (String) data
										.get(PLACEHOLDERS[PLACEHOLDER_DESTINATION_TYPE]);

								if (destinationType == null
										|| (destinationType.equals("UnknownDestinationType"))) {
									try {
										// Type, queue manager and host are all read from the
										// PlaceHolder here, independently of the earlier host and
										// queue-manager steps.
										if (pholderobj != null) {
											destinationType = pholderobj.getDestinationType(data);
											String qmName = pholderobj.getQueueManagerName(data);
											String queueManagerHostName = pholderobj
													.getHostName(data);
											// When both are known, the type is expanded, e.g.
											// "Queues in QM1 hosted on h1", and the host and queue
											// manager it used are cached for the other
											// placeholders. A known host is lower case with no
											// colon, and is cached with a loopback name replaced
											// by the local host name, as in the {hostname} step.
											if (qmName != null && queueManagerHostName != null) {
												if (!queueManagerHostName.equalsIgnoreCase("UnknownHost")) {
													queueManagerHostName = queueManagerHostName.toLowerCase().trim().replace(':', '.');
												}
												destinationType = destinationType + " in " + qmName
														+ " hosted on " + queueManagerHostName;
												data.put(PLACEHOLDERS[PLACEHOLDER_HOST_NAME],
														queueManagerHostName.equals("localhost") || queueManagerHostName.equals("127.0.0.1")
																? getlocalhost() : queueManagerHostName);
												data.put(PLACEHOLDERS[PLACEHOLDER_QUEUEMANAGER_NAME],
														qmName);
											}
											if (logger.isDebugEnabled(MQPPLog.getModule())) {
												logger.debug(
														MQPPLog.getModule(),
														"MQNameFormatter:INameFormatter_format:after pholderobj.getHostName:Host Name: "
																+ destinationType);
											}
										}
										// check if destination type is missing or unknown
										if ((destinationType == null)
												|| (destinationType != null && ((destinationType = destinationType
														.trim()).length() == 0))
												|| (destinationType
														.equalsIgnoreCase("UnknownDestinationType"))) {

											if (logger.isDebugEnabled(MQPPLog.getModule()))
												logger.debug(MQPPLog.getModule(), "Object:"
														+ className + " missing hostname: "
														+ destinationType);
											destinationType = "UnknownDestinationType";
										}

									} catch (Exception e) {
										logger.warn(
												MQPPLog.getModule(),
												"MQNameFormatter:INameFormatter_format:Exception: "
														+ CAMQUtils.getExceptionMessage(e));
										logger.debug(e);
										destinationType = "UnknownDestinationType";
									}

									// The expanded type is what gets cached, so a later
									// {destinationtype} lookup on the same data returns the full
									// "... in QM1 hosted on h1" text.
									data.put(PLACEHOLDERS[PLACEHOLDER_DESTINATION_TYPE],
											destinationType);
								}
								metricBldr = replaceAll(metricBldr,
										PLACEHOLDERS[PLACEHOLDER_DESTINATION_TYPE],
										destinationType);
								break;

							case PLACEHOLDER_DESTINATION_NAME:
								destinationName = (String) data
										.get(PLACEHOLDERS[PLACEHOLDER_DESTINATION_NAME]);

								// Destination name step: the local destinationType decides which
								// prefix is stripped. When the template has no {destinationtype}
								// token it keeps "UnknownDestinationType", so only a "Topics|"
								// prefix is removed.
								if (destinationName == null
										|| (destinationName.equals("UnknownDestination"))) {
									try {
										if (logger.isDebugEnabled(MQPPLog.getModule()))
											logger.debug(MQPPLog.getModule(),
													"MQNameFormatter:INameFormatter_format:Inside Destination name");
										if (pholderobj != null) {
											String queueName = pholderobj.getQueueName(data);
											// Seven characters is the length of "Queues|" or
											// "Topics|", so for example "Queues|ORDERS" becomes
											// "ORDERS". The type may already be expanded, as in
											// "Queues in QM1 hosted on h1".
											if (destinationType != null
													&& destinationType.startsWith("Queues")) {
												if (queueName != null
														&& queueName.startsWith("Queues|")) {
													queueName = queueName.substring(7);
												}
												destinationName = queueName;
											} else {
												if (queueName != null
														&& queueName.startsWith("Topics|")) {
													queueName = queueName.substring(7);
												}
												destinationName = queueName;
											}

											if (logger.isDebugEnabled(MQPPLog.getModule())) {
												logger.debug(
														MQPPLog.getModule(),
														"MQNameFormatter:INameFormatter_format:after pholderobj.getQueueName:Queue Name: "
																+ destinationName);
											}
										}

										// A null or blank name becomes "UnknownDestination"; any
										// other name, including one still carrying a prefix that
										// was not stripped, is used trimmed.
										if (destinationName == null || ((destinationName = destinationName
												.trim()).length() == 0)) {
											if (logger.isDebugEnabled(MQPPLog.getModule())) {
												logger.debug(MQPPLog.getModule(), "Object:"
														+ className + " missing QueueManager name: "
														+ destinationName);
											}
											destinationName = "UnknownDestination";
										}
									} catch (Exception e) {
										logger.warn(
												MQPPLog.getModule(),
												"MQNameFormatter:INameFormatter_format:DestinationNamePlaceholder: "
														+ CAMQUtils.getExceptionMessage(e));
										logger.debug(e);
										destinationName = "UnknownDestination";
									}
									data.put(PLACEHOLDERS[PLACEHOLDER_DESTINATION_NAME],
											destinationName);
								}
								metricBldr = replaceAll(metricBldr,
										PLACEHOLDERS[PLACEHOLDER_DESTINATION_NAME], destinationName);
								break;
							default:
								logger.warn(MQPPLog.getModule(),
										"An unknown name formatter placeholder requested:"
												+ placeholder);
								break;
						}
					}
				}
				// Each token's own exceptions already fall back to its unknown default inside the
				// switch, so this is reached unless something outside those handlers throws.
				result = metricBldr.toString();

			} catch (ThreadDeath td) {
				throw td;
			} catch (Throwable t) {
				// The log call is guarded too, so a failure while logging cannot escape the
				// formatter.
				try {

					logger.error("An error occurred formatting MQ client metric name"
							+ t.getMessage());
				}
				catch (ThreadDeath td) {
					throw td;
				} catch (Throwable x) {
				}
			}
		}
		// Fallback for a null template or a failed format: the probe's class and method joined by
		// '|', e.g. "MyClass|put".
		if (result == null) {
			ProbeIdentification probeIdentification = data.getProbeInformation()
					.getProbeIdentification();
			String s = probeIdentification.getProbeClassName() + "|"
					+ probeIdentification.getProbeMethodName();

			if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug("MQNameFormatter returned null. So, using the default resource name : "
						+ s);
			}
			return s;
		}
		return result;
	}

}
