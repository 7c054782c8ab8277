/*
 * Runs the RFC 2544 benchmark set (throughput, latency/FDV, frame loss, back-to-back and CBS) as a
 * workflow. parseJsonParameters turns the task document into RFC2544Parameters plus port, VLAN and
 * rate fields, and builds the frame-size list. initialize then announces which subtests and sizes
 * are pending, and myRun drives them in a fixed order. Each trial starts traffic through the
 * controller, sleeps, then stops it and reads tx/rx statistics; per-size results go to the
 * collector under one shared sequence counter, followed by a final list per subtest. Throughput
 * stores one utilization per frame size that the latency test later reads by the same index, and
 * every trial loop checks elapsed time against the configured timeout.
 */
package com.torlanix.ms.sequencer.workflow.rfc2544;

import com.torlanix.ms.sequencer.model.TaskCapabilitiesTemplate;
import com.torlanix.ms.sequencer.model.TaskResourcesTemplate;
import com.torlanix.ms.sequencer.model.TaskResultsConfigurationTemplate;
import com.torlanix.ms.sequencer.workflow.core.MTSUtils;
import com.torlanix.ms.sequencer.workflow.core.WorkflowBase;
import com.torlanix.ms.sequencer.workflow.core.WorkflowLogger;
import com.torlanix.ms.sequencer.workflow.exceptions.ParameterValidationException;
import com.torlanix.ms.sequencer.workflow.exceptions.ResourceInitializationException;
import com.torlanix.ms.sequencer.workflow.exceptions.WorkflowAbortedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import jdsu.vts.shared.transferobjects.EngineStreamResults;
import jdsu.vts.shared.transferobjects.EngineStreamRxResults;
import jdsu.vts.shared.transferobjects.EngineStreamTxResults;
import jdsu.vts.shared.transferobjects.EngineTrafficOriginator;
import jdsu.vts.shared.transferobjects.RFC2544LiveUpdate;
import jdsu.vts.shared.transferobjects.RFC2544Parameters;
import jdsu.vts.shared.transferobjects.RFC2544Results;
import jdsu.vts.shared.transferobjects.RFC2544StreamLiveUpdate;
import jdsu.vts.shared.transferobjects.RegisterResultsServer;
import jdsu.vts.shared.transferobjects.SystemProperties;
import jdsu.vts.shared.transferobjects.TaskParameters;
import jdsu.vts.shared.transferobjects.WorkflowState;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * One instance serves one run: nothing in this class empties framesL or thruputResultsUtil, so a
 * second parseJsonParameters call appends to them.
 */
public class RFC2544Workflow extends WorkflowBase {
	private boolean IGNORE_RESULT_EXCEPTION = false;

	private String srcIP;
	private String srcGateway;
	private String srcSubnet;
	private String prefixLength;
	private String subscribedLineRate;
	private String maxLineRate;
	private String phyId;
	/**
	 * Physical port rate in bits per second: the port's max-bandwidth property times 1,000,000, so
	 * 10000 gives 10,000,000,000. It stays 0 when phy-id is neither p1 nor p2, and is passed to
	 * every controller.start call.
	 */
	private long maxPhysicalLineRate;
	private String vlanId;
	private String vlanPriority;
	private String filterOnPriority;
	private String innerVlanId;
	private String innerVlanPriority;
	private String innerFilterOnPriority;
	/**
	 * Number of non-empty outer and inner VLAN ids in the task document, so 0 to 2.
	 * remoteVlanCount comes from the parameters' remote tag count, and both go to controller.start
	 * and loopDown.
	 */
	private int localVlanCount;
	private int remoteVlanCount;
	private RFC2544Parameters params;
	private RFC2544Results results;
	/**
	 * Frame sizes to test, in the fixed order 64, 128, 256, 512, 1024, 1280, 1518, 9000 and then
	 * the custom size. Every subtest iterates it in that order.
	 */
	private List<Integer> framesL;
	/**
	 * Smallest entry of framesL, used by primeThePumps and loopDown. The large start value is
	 * replaced by the first size and stays unchanged if no size was selected.
	 */
	private int minimumFrameSize;
	private int totalTimeRemaining;
	private long elapsedTime;
	private String lastStatusMessage;
	private Controller controller;
	private CollectorClient collector;
	/**
	 * Sequence number shared by every collector push. myRun sets it to -1 so the first
	 * incrementAndGet yields 0, and each push then takes the next value across all subtests.
	 */
	private AtomicInteger sequenceCounter;
	private boolean sentConfigsLiveUpdate;
	private boolean sentConfigsFinalResults;
	private boolean isSimulated;
	private boolean finishedTransmit = false;
	private static final WorkflowLogger infoLog = WorkflowLogger
			.getLogger("RFC2544Workflow");
	private static final String taskName = "rfc2544";
	private static final String taskStr = "task";
	private static final String idStr = "id";
	private static final String rtStr = "rt";
	private static final String finalStr = "final";
	private static final String streamsStr = "streams";
	private static final int oneSecMillis = 1000;
	private final String UNTAGGED_STR = "untagged";
	private static final int ETH_EXTRA_BYTES = 20;
	private static final int ETH_HEADER_LENGTH = 18;
	private static final int VLAN_BYTES = 4;
	private static final int FCS_BYTES = 4;
	private static final int HIGHEST_ALLOWED_UTIL = 100;
	private static final int LOWEST_ALLOWED_XMIT_RATE = 100 * 1000; // bps
	/**
	 * Run time limit in seconds from the test-time-out parameter. It is Long.MAX_VALUE when the
	 * parameter is absent, which keeps the elapsed-time checks from ever firing.
	 */
	private long testTimeOutVal;
	/**
	 * Set by any trial loop once the seconds since startTime exceed testTimeOutVal. Loops then
	 * stop early and the trial throws WorkflowAbortedException, which myRun turns into the ABORTED
	 * state.
	 */
	private boolean isTimeOut;
	private Date startTime;

	private long totalFramesSent;
	private long totalFramesRecvd;

	private long throughputLastIterFramesTx;
	private long throughputLastIterFramesRx;
	/**
	 * Subscribed line rate divided by 1000, so 100000 gives 100.0. The success range bounds below
	 * are percentages of it, and all three are reported with each throughput update.
	 */
	private float maxTheoriticalThroughput;
	private float successRangeLow;
	private float successRangeHigh;
	/**
	 * Counts of short search trials and full-duration trials for the current frame size. They are
	 * reset per size and reported in throughput updates.
	 */
	private int twoSecondIterCount;
	private int fullIterCount;

	/**
	 * One utilization per frame size, index-aligned with framesL. Parsing seeds each entry with
	 * 100, doThroughputTest overwrites it with the found remote utilization or 0, and
	 * doLatencyFdvTest tests only sizes whose entry is above 0.
	 */
	private List<Integer> thruputResultsUtil;
	private List<RFC2544LiveUpdate> thruputLiveUpdates;
	/**
	 * Per-subtest verdicts that start as pass and flip to fail once any frame size fails.
	 * thruputResult decides whether frame loss and back-to-back may be skipped, and
	 * backToBackResult gives doCbsTest its return value.
	 */
	private String thruputResult;
	private String latencyResult;
	private String frameLossResult;
	private String backToBackResult;

	// Throughput Results
	private double throughput;
	/**
	 * Controller average refreshed by the final updateThruput call of each throughput trial and
	 * reported in its live update. throughput holds the latest positive per-second sample.
	 */
	private double avgThroughput;

	// Latency Results
	private float latencyMin;
	private float latencyMax;
	/**
	 * Results of the last latency/FDV trial. latencyAvg at -1 marks a trial whose tx or rx results
	 * were missing, which doLatencyFdvTest counts as an error.
	 */
	private float latencyAvg;
	private String latencyReasonText;
	private List<RFC2544LiveUpdate> latencyLiveUpdates;

	// FDV Results
	private float fdvMin;
	private float fdvMax;
	private float fdvAvg;
	private List<RFC2544LiveUpdate> fdvLiveUpdates;

	// Frame Loss Results
	private long fltFramesSent;
	private long fltFramesRecvd;
	private long fltFramesLost;
	private List<RFC2544LiveUpdate> fltLiveUpdates;

	// CBS Results
	private long cbsFramesSent;
	private long cbsFramesRecvd;
	private long cbsFramesLost;
	/**
	 * Set by doCbsIteration when the gap between bursts is shorter than the burst itself or under
	 * 1 ms.
	 */
	private boolean m_bWasBestEffortBetweenBursts;
	private List<RFC2544LiveUpdate> cbsLiveUpdates;

	// Back2Back Results
	private long b2bFramesSent;
	private long b2bFramesRecvd;
	private long b2bFramesLost;
	private List<RFC2544LiveUpdate> b2bLiveUpdates;

	/**
	 * Capabilities shared by all instances. They are built lazily on the first getCapabilities
	 * call and replaced in place by setCapabilities.
	 */
	private static TaskCapabilitiesTemplate capabilities = null;

	/**
	 * Progress keys, one per subtest. Per-size keys append Size and the frame size, e.g.
	 * throughputTestSize64.
	 */
	private enum SubTests {
		THROUGHPUT("throughputTest"), LATENCY("latencyTest"), FRAMELOSS(
				"frameLossTest"), BACKTOBACK("backToBackTest"), CBS("cbsTest");
		private String test;

		SubTests(String test) {
			this.test = test;
		}

		@Override
		public String toString() {
			return test;
		}
	}

	/**
	 * Status strings shown for a whole subtest through outProgress.
	 */
	private enum TestStatus {
		DISABLED("Disabled"), ENABLED("Enabled"), RUNNING("Running"), SKIPPED(
				"Skipped"), PASSED("Passed"), FAILED("Failed");
		private String status;

		TestStatus(String status) {
			this.status = status;
		}

		@Override
		public String toString() {
			return status;
		}
	}

	/**
	 * Status strings shown for one frame size within a subtest.
	 */
	private enum FrameSizeTestStatus {
		PENDING("pending"), TESTING("testing"), PASSED("passed"), FAILED(
				"failed");
		private String status;

		FrameSizeTestStatus(String status) {
			this.status = status;
		}

		@Override
		public String toString() {
			return status;
		}
	}

	/**
	 * Sets every verdict to pass and every counter to zero, so a disabled subtest still reports as
	 * passing. latencyAvg starts at the -1 error marker.
	 */
	public RFC2544Workflow(String id, String name) {
		super(id, name);
		results = new RFC2544Results();
		framesL = new ArrayList<Integer>();
		minimumFrameSize = 100000; // arbitrary large number
		thruputResultsUtil = new ArrayList<Integer>();
		sequenceCounter = new AtomicInteger();
		isSimulated = false;
		finishedTransmit = false;
		totalFramesSent = 0;
		totalFramesRecvd = 0;
		twoSecondIterCount = 0;
		fullIterCount = 0;
		thruputResult = "pass";
		frameLossResult = "pass";
		latencyResult = "pass";
		backToBackResult = "pass";
		latencyMin = 0;
		latencyMax = 0;
		latencyAvg = -1;
		latencyReasonText = "";
		fltFramesSent = 0;
		fltFramesRecvd = 0;
		fltFramesLost = 0;
		cbsFramesSent = 0;
		cbsFramesRecvd = 0;
		cbsFramesLost = 0;
		localVlanCount = 0;
		remoteVlanCount = 0;
		testTimeOutVal = 0;
		isTimeOut = false;
		thruputLiveUpdates = new ArrayList<RFC2544LiveUpdate>();
		latencyLiveUpdates = new ArrayList<RFC2544LiveUpdate>();
		fdvLiveUpdates = new ArrayList<RFC2544LiveUpdate>();
		fltLiveUpdates = new ArrayList<RFC2544LiveUpdate>();
		cbsLiveUpdates = new ArrayList<RFC2544LiveUpdate>();
		b2bLiveUpdates = new ArrayList<RFC2544LiveUpdate>();
		infoLog.info("constructor created controller\n");
	}

	/**
	 * Must run after parseJsonParameters, since it reads params and framesL. It registers with the
	 * collector, then for the throughput, latency, frame-loss and back-to-back keys reports
	 * Enabled plus a pending entry per frame size when the matching config exists, and Disabled
	 * otherwise. CBS gets no entry here; it runs under the back-to-back config.
	 */
	@Override
	public void initialize(String id) throws ResourceInitializationException {
		secondarySequencerCheck(params);

		getAppName(params);

		collector = new CollectorClient(getId(), true);
		RegisterResultsServer rrs = new RegisterResultsServer();
		collector.Register(rrs);
		String[] subTests = new String[] { SubTests.THROUGHPUT.toString(),
				SubTests.LATENCY.toString(), SubTests.FRAMELOSS.toString(),
				SubTests.BACKTOBACK.toString() };

		for (String subTest : subTests) {
			// Maps each key to its config by position in subTests, so the array order and this
			// chain must stay in step. A null config means the subtest is disabled.
			Object testConfig = subTest.equals(subTests[0]) ? params
					.getThroughputConfig()
					: subTest.equals(subTests[1]) ? params.getLatencyFdvConfig()
							: subTest.equals(subTests[2]) ? params
									.getFrameLossConfig() : subTest
									.equals(subTests[3]) ? params
									.getBbCbsConfig() : null;

			if (testConfig != null) {
				outProgress(subTest, TestStatus.ENABLED.toString());
				// Pending entries go out in framesL order, with the same per-size keys the
				// subtests later update.
				for (Integer frameSize : framesL) {
					String testName = subTest + "Size"
							+ String.valueOf(frameSize);
					outProgress(testName, FrameSizeTestStatus.PENDING
							.toString());
				}
			} else {
				outProgress(subTest, TestStatus.DISABLED.toString());
			}
		}
	}

	/**
	 * Clears the throughput, latency and FDV update lists; the other lists and counters keep their
	 * contents.
	 */
	@Override
	public void destroy() {
		infoLog.info("destroy()....");
		thruputLiveUpdates.clear();
		latencyLiveUpdates.clear();
		fdvLiveUpdates.clear();
	}

	public void setParameters(RFC2544Parameters params) {
		this.params = params;
	}

	/**
	 * Returns the parameter as text, or an empty string when it is absent. Callers treat the empty
	 * string as not configured, e.g. no VLAN.
	 */
	public String getIdValue(TaskParameters tParams, String key) {
		if (tParams.getParameter(key) != null) {
			return tParams.getParameter(key).toString();
		} else {
			return "";
		}
	}

	/**
	 * Reads the task document in two phases. The first pulls the flat port, VLAN and rate fields
	 * and deserializes the rfc2544 section. The second copies those fields into the result, stores
	 * it as params and builds framesL and thruputResultsUtil. Most failures return false; only a
	 * JsonMappingException is rethrown.
	 */
	@Override
	public boolean parseJsonParameters(String paramsDoc, String id,
			List<TaskResultsConfigurationTemplate> resultsList)
			throws ParameterValidationException, JsonParseException,
			JsonMappingException {

		infoLog.info("parseJsonParameters IN: " + paramsDoc + "\n");
		ObjectMapper mapper = new ObjectMapper();
		// With UNWRAP_ROOT_VALUE the mapper expects an object whose single root key wraps the
		// actual RFC2544Parameters fields.
		mapper.configure(DeserializationConfig.Feature.UNWRAP_ROOT_VALUE, true);
		RFC2544Parameters rfcParamas = null;
		try {
			TaskParameters tParams = TaskParameters.convert(paramsDoc);
			String rfcParmsStr = tParams.getParameter("rfc2544").toString();

			// Cuts the section text to start at the first occurrence of the config object marker
			// and drops its final character. When the marker is missing, the whole text is parsed
			// as is.
			int index = rfcParmsStr.indexOf("{\"config\"");
			if (index != -1)
				rfcParmsStr = rfcParmsStr.substring(index, rfcParmsStr.length() - 1);
			srcIP = getIdValue(tParams, "source-ip");

			srcSubnet = getIdValue(tParams, "subnet");
			srcGateway = getIdValue(tParams, "gateway");
			prefixLength = getIdValue(tParams, "prefix-length");
			vlanId = getIdValue(tParams, "vlan-id");
			// Each non-empty VLAN id adds one local tag, so outer plus inner gives a count of 2.
			if (!vlanId.isEmpty()) {
				localVlanCount++;
			}
			vlanPriority = getIdValue(tParams, "vlan-priority");
			filterOnPriority = getIdValue(tParams, "filter-on-priority");
			innerVlanId = getIdValue(tParams, "inner-vlan-id");
			if (!innerVlanId.isEmpty()) {
				localVlanCount++;
			}
			innerVlanPriority = getIdValue(tParams, "inner-vlan-priority");
			innerFilterOnPriority = getIdValue(tParams,
					"inner-filter-on-priority");
			subscribedLineRate = getIdValue(tParams, "subscribed-line-rate");
			// Float.parseFloat throws on a missing or non-numeric rate, which lands in the
			// catch-all below and returns false.
			maxTheoriticalThroughput = Float.parseFloat(subscribedLineRate) / 1000;

			maxLineRate = getIdValue(tParams, "max-line-rate-for-test");

			phyId = getIdValue(tParams, "phy-id");
			// p1 and p2 read max-bandwidth from their own property section and scale it by
			// 1,000,000, so 10000 becomes 10,000,000,000. Any other phy-id leaves
			// maxPhysicalLineRate at 0.
			if (phyId.equals("p1")) {
				maxPhysicalLineRate = Long.parseLong(SystemProperties
						.getPropValue("rfc2544_p1", "max-bandwidth"))
						* (long) 1000 * (long) 1000;
			} else if (phyId.equals("p2")) {
				maxPhysicalLineRate = Long.parseLong(SystemProperties
						.getPropValue("rfc2544_p2", "max-bandwidth"))
						* (long) 1000 * (long) 1000;
			}

			infoLog.info("RFC2544 params:" + rfcParmsStr);

			// Deserialization is the last step of this block, so the fields above are already set
			// even when it fails.
			rfcParamas = (RFC2544Parameters) mapper.readValue(rfcParmsStr,
					RFC2544Parameters.class);
		} catch (JsonMappingException je) {
			// Mapping errors are logged and rethrown to the caller; the other two branches log and
			// return false instead. In the org.codehaus Jackson API JsonParseException is a
			// subclass of IOException, so it takes the second branch despite the throws clause.
			infoLog.error("*** RFC2544Workflow.parseJsonParameters EXCEPTION(*1*): ",
					je);
			throw je;
		}

		catch (IOException ie) {
			infoLog.error("*** RFC2544Workflow.parseJsonParameters EXCEPTION(*2*): ",
					ie);
			return false;
		}

		catch (Exception e) {
			infoLog.error("*** RFC2544Workflow.parseJsonParameters EXCEPTION(*3*): ",
					e);
			return false;
		}

		try {

			// Overrides the deserialized values with the document id and the flat fields read
			// above, so these always come from the task parameters rather than from the rfc2544
			// section.
			rfcParamas.setId(id);

			rfcParamas.setSrcIP(srcIP);
			rfcParamas.setSrcSubnet(srcSubnet);
			rfcParamas.setSrcGateway(srcGateway);
			rfcParamas.setPrefixLength(prefixLength);
			rfcParamas.setVlanId(vlanId);
			rfcParamas.setVlanPriority(vlanPriority);
			rfcParamas.setFilterOnPriority(filterOnPriority);
			rfcParamas.setInnerVlanId(innerVlanId);
			rfcParamas.setInnerVlanPriority(innerVlanPriority);
			rfcParamas.setInnerFilterOnPriority(innerFilterOnPriority);
			rfcParamas.setSubscribedLineRate(subscribedLineRate);
			rfcParamas.setMaxLineRate(maxLineRate);
			rfcParamas.setPhyId(phyId);

			// From here on params is the new object; the remote tag count below reads it through
			// the field.
			setParameters(rfcParamas);

			// remoteVlanCount stays 0 when the tag count is absent or empty. A non-numeric value
			// throws and makes the method return false.
			if (params.getRemoteVlanTagCount() != null
					&& !params.getRemoteVlanTagCount().isEmpty()) {
				remoteVlanCount = Integer.parseInt(params
						.getRemoteVlanTagCount());
			}

			// A standard size is selected only by the exact string true; null or any other text
			// skips it.
			if ((rfcParamas.getFrameSizeInfo().getUseFrameSize64() != null)
					&& (rfcParamas.getFrameSizeInfo().getUseFrameSize64()
							.equals("true"))) {
				framesL.add(64);
			}
			if ((rfcParamas.getFrameSizeInfo().getUseFrameSize128() != null)
					&& (rfcParamas.getFrameSizeInfo().getUseFrameSize128()
							.equals("true"))) {
				framesL.add(128);
			}
			if ((rfcParamas.getFrameSizeInfo().getUseFrameSize256() != null)
					&& (rfcParamas.getFrameSizeInfo().getUseFrameSize256()
							.equals("true"))) {
				framesL.add(256);
			}
			if ((rfcParamas.getFrameSizeInfo().getUseFrameSize512() != null)
					&& (rfcParamas.getFrameSizeInfo().getUseFrameSize512()
							.equals("true"))) {
				framesL.add(512);
			}
			if ((rfcParamas.getFrameSizeInfo().getUseFrameSize1024() != null)
					&& (rfcParamas.getFrameSizeInfo().getUseFrameSize1024()
							.equals("true"))) {
				framesL.add(1024);
			}
			if ((rfcParamas.getFrameSizeInfo().getUseFrameSize1280() != null)
					&& (rfcParamas.getFrameSizeInfo().getUseFrameSize1280()
							.equals("true"))) {
				framesL.add(1280);
			}
			if ((rfcParamas.getFrameSizeInfo().getUseFrameSize1518() != null)
					&& (rfcParamas.getFrameSizeInfo().getUseFrameSize1518()
							.equals("true"))) {
				framesL.add(1518);
			}
			if ((rfcParamas.getFrameSizeInfo().getUseFrameSize9000() != null)
					&& (rfcParamas.getFrameSizeInfo().getUseFrameSize9000()
							.equals("true"))) {
				framesL.add(9000);
			}
			// A non-empty custom size is appended after the standard ones. A value equal to a
			// selected standard size appears twice, and a non-numeric value makes the method
			// return false.
			if (rfcParamas.getFrameSizeInfo().getCustomFrameSize() != null
					&& !rfcParamas.getFrameSizeInfo().getCustomFrameSize()
							.isEmpty()) {
				String custFrameSizeStr = rfcParamas.getFrameSizeInfo()
						.getCustomFrameSize();
				framesL.add(Integer.parseInt(custFrameSizeStr));
			}

			// A null results list is only logged; parsing still succeeds.
			if (resultsList == null) {
				infoLog.error("*** parseJson Results List = null!");
			} else {
				this.addResultsConfig(id, taskName, resultsList);
			}
			int i = 0;
			// Finds the smallest size and seeds one 100% utilization per size, so
			// thruputResultsUtil lines up with framesL by index.
			for (Integer frameSize : framesL) {
				if (frameSize < minimumFrameSize) {
					minimumFrameSize = frameSize;
				}

				thruputResultsUtil.add(HIGHEST_ALLOWED_UTIL);
				i++;

			}
			infoLog.info("parseJsonParameters OUT");

			return true;

		}

		catch (Exception e) {
			infoLog.error("*** RFC2544Workflow.parseJsonParameters EXCEPTION(*4*): ",
					e);
			return false;
		}
	}

	/**
	 * Returns a refusal message when the running-task map already holds this task name under the
	 * task key or this workflow's id under the id key, and null otherwise. Integer values are only
	 * logged, and a null map is logged and treated as no conflict.
	 */
	@Override
	public String checkResources(HashMap<String, Object> listTaskRes) {
		if (listTaskRes != null) {
			infoLog.info("listTaskRes:size " + listTaskRes.size() + "\n");

			for (Map.Entry<String, Object> entry : listTaskRes.entrySet()) {
				String name = entry.getKey();
				if (entry.getValue() instanceof Integer) {
					infoLog.info("Entry key " + name + " value "
							+ entry.getValue().toString() + "\n");
				} else {
					String value = (String) entry.getValue();
					infoLog.info("Entry key " + name + " value " + value + "\n");
					if (name.equals(taskStr) && value.equals(taskName)) {
						return taskName + " already running";
					}

					if (name.equals(idStr) && value.equals(getId())) {
						return (taskName + " ID Conflict");
					}
				}
			}
		} else {
			infoLog.info("error: listTaskResources is null\n");
		}
		return null;
	}

	/**
	 * Builds the capabilities once and returns the cached object afterward. On models containing
	 * MAP it lists one JSON object per port section found among rfc2544_p1. and rfc2544_p2., with
	 * the section prefix stripped from each key; a property rfc2544_p1.max-bandwidth=10000 yields
	 * [{"max-bandwidth":"10000"}]. Otherwise it reports one concurrent test, a bandwidth and a
	 * 9000-byte frame limit.
	 */
	public static TaskCapabilitiesTemplate getCapabilities() {

		if (capabilities == null) {

			capabilities = new TaskCapabilitiesTemplate();
			capabilities.setTask(taskName);
			if (getModel().contains("MAP")) {
				String capabilitiesList = "[";

				// The bounds give i = 1 and 2, so only the p1 and p2 sections are examined.
				for (int i = 1; i < 3; i++) {
					String section = "rfc2544_p" + String.valueOf(i) + ".";

					Map<String, String> props = SystemProperties
							.getAllProperties(section);
					if (!props.isEmpty()) {
						// A comma goes before every element after the first, both between port
						// objects and between properties.
						if (!capabilitiesList.equals("[")) {
							capabilitiesList += ",";
						}

						String sectionProperties = "{";
						for (String key : props.keySet()) {
							if (!sectionProperties.equals("{")) {
								sectionProperties += ",";
							}
							sectionProperties += "\""
									+ key.replace(section, "") + "\":\""
									+ props.get(key) + "\"";
						}
						if (!sectionProperties.equals("{")) {
							sectionProperties += "}";
							capabilitiesList += sectionProperties;
						} else {
							infoLog.error("getCapabilities: No section properties");
						}
					}
				}

				if (!capabilitiesList.equals("[")) {
					capabilitiesList += "]";
					capabilities.put("list", capabilitiesList);
				} else {
					infoLog.error("getCapabilities: No Phy port is available");
				}
			} else {
				// Maps the speed label from MTSUtils.getSpeed(1) to megabits: 100G to 100000, 10G
				// to 10000, anything else to 1000.
				String speed = MTSUtils.getSpeed(1);
				capabilities.put("max-concurrent-tests", "1");
				capabilities.put("max-bandwidth",
						speed.equals("100G") ? "100000" : speed.equals("10G") ? "10000" : "1000");
				capabilities.put("max-frame-size", "9000");
			}
		}
		return capabilities;
	}

	/**
	 * Replaces the cached capabilities only when they were already built and the new set is
	 * non-empty. The task name is set again after putAll in case cap carries a different one.
	 */
	public static void setCapabilities(TaskCapabilitiesTemplate cap) {
		if ((capabilities != null) && (cap != null) && (cap.size() > 0)) {
			capabilities.clear();
			capabilities.putAll(cap);
			capabilities.setTask(taskName);
		}
	}

	/**
	 * Describes this run by id and task name, the same two values checkResources tests for
	 * conflicts.
	 */
	@Override
	public TaskResourcesTemplate getTaskResources() {
		TaskResourcesTemplate trTemp = new TaskResourcesTemplate();
		trTemp.setId(getId());
		trTemp.setTask(taskName);
		return trTemp;
	}

	@Override
	public void cleanUpDevice() {

		infoLog.info("cleanUpDevice()....");
		// An abort from any step skips the steps after it and is swallowed. Before myRun builds a
		// controller there is nothing to clean up.
		if (controller != null) try {
			controller.stopTraffic();
			controller.stop(true);
			controller.cleanUp();
		} catch (WorkflowAbortedException wae) {
		}

	}

	/**
	 * The subtest order is fixed. Throughput runs first because its per-size results feed latency
	 * and the frame-loss and back-to-back skip checks; latency, frame loss, back-to-back/CBS and
	 * loopDown follow. A failed subtest only appends text to errorMessage, and after a normal
	 * finish a non-empty message sets ABORTED with that text.
	 */
	@Override
	protected void myRun() throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		infoLog.info("myRun() IN");

		// Overwritten by each subtest's configured duration before use.
		int duration = 5; // default to 5 seconds per trial
		int status = startApplication(params);
		String errorMessage = "";
		if (status != 0) {
			throw new ResourceInitializationException(params.getId(),
					"Could not start the MTS application status=" + status);
		}

		// A non-zero start status or a null controller ends the run before any traffic is sent;
		// everything after this needs controller set.
		controller = ControllerFactory.build(params);

		if (controller == null) {
			infoLog.info("initialized controller NULL!!!\n");
			throw new ResourceInitializationException(params.getId(),
					"initialized controller NULL!!!");
		}
		try {

			// Sequence numbers for this run's pushes start at 0.
			sequenceCounter.set(-1);
			sentConfigsLiveUpdate = false;
			sentConfigsFinalResults = false;

			updateStatus("TEST_STARTING");

			// Time zero for every timeout check. It is taken before primeThePumps, so the priming
			// time counts against the limit.
			startTime = new Date();

			primeThePumps();
			// Parsed after priming but before the first trial, where it is first compared.
			if (params.getTestTimeOut() != null
					&& !params.getTestTimeOut().isEmpty()) {
				testTimeOutVal = Long.parseLong(params.getTestTimeOut());
			} else {
				testTimeOutVal = Long.MAX_VALUE;
			}
			String testName = SubTests.THROUGHPUT.toString();

			// duration is the per-trial length in seconds for full throughput runs; the search's
			// short trials use fixed lengths inside doThroughputTest.
			if (params.getThroughputConfig() != null) {
				displayStartMessage("Throughput");
				outProgress(testName, TestStatus.RUNNING.toString());
				duration = Integer.parseInt(params.getThroughputConfig()
						.getDuration());
				Boolean testPass = doThroughputTest(duration);
				if (!testPass) {
					errorMessage += "Throughput test failed.";
				}
				outProgress(testName,
						testPass ? TestStatus.PASSED.toString()
								: TestStatus.FAILED.toString());
			} else {
				outProgress(testName, TestStatus.SKIPPED.toString());
			}

			testName = SubTests.LATENCY.toString();
			if (params.getLatencyFdvConfig() != null) {
				displayStartMessage("Latency");
				outProgress(testName, TestStatus.RUNNING.toString());
				duration = Integer.parseInt(params.getLatencyFdvConfig()
						.getDuration());
				Boolean testPass = doLatencyFdvTest(duration);
				if (!testPass) {
					errorMessage += "Latency/FDV test failed.";
				}
				outProgress(testName,
						testPass ? TestStatus.PASSED.toString()
								: TestStatus.FAILED.toString());
			} else {
				outProgress(testName, TestStatus.SKIPPED.toString());
			}

			testName = SubTests.FRAMELOSS.toString();
			if (params.getFrameLossConfig() != null) {
				// Frame loss is skipped only when the option is set and thruputResult is still
				// pass, which also holds when the throughput test was disabled.
				boolean skipIfThruputPass = params.getFrameLossConfig()
						.getSkipIfThroughputPass();
				if (skipIfThruputPass && thruputResult == "pass") {
					outProgress(testName, TestStatus.SKIPPED.toString());
				} else {
					displayStartMessage("Frame Loss");
					outProgress(testName, TestStatus.RUNNING.toString());
					duration = Integer.parseInt(params.getFrameLossConfig()
							.getDuration());
					Boolean testPass = doFrameLossTest(duration);
					if (!testPass) {
						errorMessage += "Frame Loss test failed.";
					}
					outProgress(testName,
							testPass ? TestStatus.PASSED.toString()
									: TestStatus.FAILED.toString());
				}
			} else {
				outProgress(testName, TestStatus.SKIPPED.toString());
			}

			testName = SubTests.BACKTOBACK.toString();
			if (params.getBbCbsConfig() != null) {
				boolean skipIfThruputPass = params.getBbCbsConfig()
						.getSkipIfThroughputPass();
				// Same skip rule as frame loss.
				if (skipIfThruputPass && thruputResult.equals("pass")) {
					outProgress(testName, TestStatus.SKIPPED.toString());
				} else {
					// test b2b and cbs
					Boolean testPass = true;
					// Back-to-back and CBS share one pass flag, so a CBS failure after a passing
					// back-to-back marks the combined result failed.
					if (params.getBbCbsConfig().getBackToBackConfig() != null) {
						testName = SubTests.BACKTOBACK.toString();
						displayStartMessage("BackToBack");
						outProgress(testName, TestStatus.RUNNING.toString());
						testPass &= doB2bTest();
						if (!testPass) {
							errorMessage += "BackToBack test failed.";
						}

					}
					// When CBS runs, testName switches to the CBS key. The combined verdict below
					// is then reported under cbsTest, and no later status is sent for the
					// back-to-back key.
					if (params.getBbCbsConfig().getCbsConfig() != null) {
						testName = SubTests.CBS.toString();
						displayStartMessage("cbs");
						outProgress(testName, TestStatus.RUNNING.toString());
						testPass &= doCbsTest();
						if (!testPass) {
							errorMessage += "CBS test failed.";
						}
					}
					outProgress(testName,
							testPass ? TestStatus.PASSED.toString()
									: TestStatus.FAILED.toString());
				}
			} else {
				outProgress(testName, TestStatus.SKIPPED.toString());
			}

			// need to loop down here
			((LoopController) controller).loopDown(this, minimumFrameSize,
					maxPhysicalLineRate, localVlanCount, remoteVlanCount,
					HIGHEST_ALLOWED_UTIL);

			// Reached once loopDown returns. That call casts controller to LoopController, so the
			// factory must build one for this path.
			updateStatus("TEST_COMPLETE");

		} catch (InterruptedException e) {
			// Interruption reports cancellation and still propagates.
			updateStatus("TEST_CANCELLED");
			throw e;
		} catch (WorkflowAbortedException abe) {
			// A timeout sets ABORTED with the exception text and rethrows. An abort whose message
			// starts with ABORT_ON_FAILURE_ counts as a finished test and falls through to the
			// error-message check, and anything else propagates unchanged.
			if (this.isTimeOut) {
				this.setState(WorkflowState.State.ABORTED);
				setErrorMessage(abe.getMessage());
				throw abe;
			} else if (abe.getMessage().startsWith(
					"ABORT_ON_FAILURE_")) {

				updateStatus("TEST_COMPLETE");
			} else
				throw abe;
		} catch (ResourceInitializationException rie) {

			// Same three-way handling for resource errors raised during the subtests.
			if (this.isTimeOut) {
				this.setState(WorkflowState.State.ABORTED);
				setErrorMessage(rie.getMessage());
				throw rie;
			} else if (rie.getMessage().startsWith(
					"ABORT_ON_FAILURE_")) {

				updateStatus("TEST_COMPLETE");
			} else
				throw rie;
		}

		// Runs only after a normal finish or an ABORT_ON_FAILURE_ exit; the message is the
		// concatenation of each failed subtest's sentence.
		if (!errorMessage.isEmpty()) {
			this.setState(WorkflowState.State.ABORTED);
			setErrorMessage(errorMessage);
		}
		infoLog.info("myRun() OUT");
	}

	private final String testMsg = "testMessage";

	/**
	 * Resets the shared frame totals before each subtest, so displayCounts shows per-subtest sums.
	 */
	private void displayStartMessage(String testName) {
		// initialize before each type of test
		totalFramesSent = 0;
		totalFramesRecvd = 0;
		outProgress(testMsg, testName + " Test starting");
	}

	/**
	 * Adds the given counts to the running totals and shows them. Callers that pass 0 and 0 only
	 * redisplay totals that other code already updated, as the throughput and latency paths do.
	 */
	private void displayCounts(String testName, long txCount, long rxCount) {
		totalFramesSent += txCount;
		totalFramesRecvd += rxCount;
		outProgress(testMsg, testName + " Test: frames sent = "
				+ totalFramesSent + "  frames received = " + totalFramesRecvd);
	}

	/**
	 * Periodic TIME_REMAINING_ and SUCCESS_LOOP_ messages are passed on but not remembered.
	 * lastStatusMessage therefore holds the last other status, which the throughput pushes carry.
	 */
	@Override
	protected void updateStatus(String message) throws WorkflowAbortedException {

		if (!(message.contains("TIME_REMAINING_"))
				&& !(message.contains("SUCCESS_LOOP_"))) {

			lastStatusMessage = message;
		}
		super.updateStatus(message);
	}

	/**
	 * Forwards the controller's newest message, when there is one, as a status update.
	 */
	private void sendControllerStatus() throws WorkflowAbortedException {
		String message = controller.getLatestMessage();

		if (message != null && !message.isEmpty()) {
			updateStatus(message);
		}
	}

	/**
	 * Reads back-to-back counters. With timeout true it stops traffic first and cleans up
	 * afterward; otherwise it only polls running counts. Returns false when any packet was lost,
	 * while missing tx or rx results give zero counts and true.
	 */
	private boolean getB2bResults(boolean timeout)
			 throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		if (timeout) {
			controller.stop(false);
		}
		controller.getStats();
		EngineStreamResults rxSideResults = controller.getRxResults();
		EngineStreamResults txSideResults = controller.getTxResults();
		long framesSent = 0;
		long framesRecvd = 0;
		long framesLost = 0;

		boolean retVal = true;
		if (txSideResults != null && rxSideResults != null) {

			EngineStreamRxResults rxResults = rxSideResults.getRxResults();
			EngineStreamTxResults txResults = txSideResults.getTxResults();

			framesSent = txResults.getFrameCount();
			framesRecvd = rxResults.getFrameCount();
			framesLost = rxResults.getLostPacketCount();
			if (framesLost > 0) {
				retVal = false;
			}

		}
		// for reporting
		b2bFramesSent = framesSent;
		b2bFramesRecvd = framesRecvd;
		b2bFramesLost = framesLost;
		displayCounts("BackToBack", b2bFramesSent, b2bFramesRecvd);
		if (timeout)
			controller.cleanUp();

		return (retVal);
	}

	/**
	 * Starts one burst at xmitUtil truncated to int, polls once a second for duration seconds,
	 * then does a stopping read. The result is the last in-loop poll, so a duration of 0 returns
	 * false; the stopping read only refreshes the counters.
	 */
	private boolean doB2bIteration(int frameSize, int frameLen, float xmitUtil,
			int duration, long numFramesToSend, int trialNum, int recvTime)
			 throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		double burstSize = 0;
		controller.start(this, frameSize, burstSize, maxPhysicalLineRate,
				localVlanCount, remoteVlanCount, (int) xmitUtil);

		boolean retVal = false;

		int count = 1;
		boolean timeout = false;

		while (!isTimeOut && (count <= duration)) {
			Thread.sleep(oneSecMillis);
			retVal = getB2bResults(timeout);
			count++;
			Date endTime = new Date();

			// Elapsed whole seconds since startTime. Once past the limit the loop ends and the
			// method throws after the final read.
			if (((endTime.getTime() - startTime.getTime()) / 1000) > testTimeOutVal) {
				isTimeOut = true;

			}

		}

		// do final with true timeout flag
		timeout = true;
		getB2bResults(timeout);

		// The final read runs before the throw, so traffic is stopped and cleaned up even on
		// timeout.
		if (isTimeOut)
			throw new WorkflowAbortedException(params.getId(), "Test timed Out");
		return (retVal);

	}

	/**
	 * For each frame size runs the configured number of trials at one burst rate and records the
	 * frames sent by each passing trial. It then reports their average, the burst length in
	 * seconds and the relative standard deviation. A size fails if any trial lost frames, and the
	 * method returns false if any size failed.
	 */
	private boolean doB2bTest() throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		params.getBbCbsConfig().getShowPassFail();

		// get the test parameters
		int trials = Integer.parseInt(params.getBbCbsConfig()
				.getBackToBackConfig().getTrials());
		int burstDuration = Integer.parseInt(params.getBbCbsConfig()
				.getBackToBackConfig().getBurstDuration());
		int recvTime = Integer.parseInt(params.getBbCbsConfig()
				.getBackToBackConfig().getReceiveTime());
		int granularity = Integer.parseInt(params.getBbCbsConfig()
				.getBackToBackConfig().getGranularity());

		// setup local variables
		int ipEncapLen = 0;
		int payLoadFixedFrameLength = 0;
		int encapIpLength = 0;
		int localFrameLen = 0;
		int remoteFrameLen = 0;
		int svlanId = -1;
		int cvlanId = -1;
		int networkOverHead = 0;
		int remoteVlanTagCount = 0;
		float localUtil = 0;
		float remoteUtil = 0;
		int startRemoteUtil = 100;
		float maxLineRateForTest = 10 * 1000 * 1000;
		// Defaults used without a CIR or max line rate: 10,000,000 bps subscribed and a
		// 10,000,000,000 bps ceiling.
		float allowedRate = (float) 10 * 1000 * 1000 * 1000;
		boolean iterResult = false;
		long subscribedRate = (long) 10 * (long) 1000 * (long) 1000;

		int bitsPerFrame = 0;
		long maxPossibleNumFrames = 0;
		long temp = 0;

		long highNumFrames = 0;
		long currentNumFrames = 0;
		long lowNumFrames = 0;

		// Port p1 gets a ceiling ten times higher, 100,000,000,000 bps.
		if (phyId.equals("p1")) {
			allowedRate *= 10;
		}

		if (params.getNetworkOverHead() != null
				&& !params.getNetworkOverHead().isEmpty()) {
			networkOverHead = Integer.parseInt(params.getNetworkOverHead());
		}

		if (!vlanId.isEmpty()) {
			svlanId = Integer.parseInt(vlanId);
		}
		if (!innerVlanId.isEmpty()) {
			cvlanId = Integer.parseInt(innerVlanId);
		}
		if (params.getRemoteVlanTagCount() != null
				&& !params.getRemoteVlanTagCount().isEmpty()) {
			remoteVlanTagCount = Integer.parseInt(params
					.getRemoteVlanTagCount());
		}
		if (params.getMaxLineRate() != null
				&& !params.getMaxLineRate().isEmpty()) {
			maxLineRateForTest = Float.parseFloat(params.getMaxLineRate())
					* (float) (1000 * 1000);
		}
		// CIR is taken as thousands of bits per second, so 100000 gives 100,000,000 bps.
		if (params.getCir() != null) {
			subscribedRate = Long.parseLong(params.getCir()) * (long) 1000;
		}

		RFC2544LiveUpdate update = null;

		boolean frameSizePass = true;
		boolean testPass = true;
		// each frame size
		for (Integer frameSize : framesL) {

			// Per-size accumulators; trial results keep insertion order for the deviation pass.
			int trial = 0;
			frameSizePass = true;

			int totalFrames = 0;
			long avgNumFrames = 0;
			int sumSquaredDevs = 0;
			long trialFrames = 0;
			int deviation = 0;
			float stdDev = 0;
			float stdDevPercent = 0;
			float avgSec = 0;
			long numFramesSentInAllTrials = 0;

			// display in gui
			String testName = SubTests.BACKTOBACK.toString() + "Size"
					+ String.valueOf(frameSize);
			outProgress(testName, FrameSizeTestStatus.TESTING.toString());

			ipEncapLen = Utils.getIpEncapLength(frameSize.intValue());

			payLoadFixedFrameLength = ipEncapLen - networkOverHead;
			// setup the frame length.
			encapIpLength = payLoadFixedFrameLength;

			// now localFrameLen
			localFrameLen = Utils.getLocalFrameLength(frameSize.intValue(),
					svlanId, cvlanId);
			remoteFrameLen = Utils.getRemoteFrameLength(frameSize.intValue(),
					remoteVlanTagCount);

			// Calculate rates, utils and starting points
			startRemoteUtil = 100;
			// Starts at 100% remote utilization converted to a local utilization through Utils.
			// requestRate is that share of the subscribed rate in bps.
			float startLocalUtil = Utils.getLocalUtil(startRemoteUtil,
					frameSize.intValue(), svlanId, cvlanId, remoteVlanTagCount);
			float xmitUtil = startLocalUtil;
			float requestRate = (float) ((float) subscribedRate * xmitUtil / 100);

			Map<Integer, Long> trialResults = new LinkedHashMap<Integer, Long>();
			long burstLineRate;
			// Above the ceiling, transmit is pinned to 100% local and the burst rate comes from
			// the matching remote utilization; otherwise the requested rate is used directly.
			if (requestRate > allowedRate) { // check
												// permitted
												// rates
				// replace by max possible
				xmitUtil = 100;

				startRemoteUtil = (int) Utils.getRemoteUtil(xmitUtil,
						frameSize.intValue(), svlanId, cvlanId,
						remoteVlanTagCount);

				burstLineRate = (long) (((float) subscribedRate
						* (float) startRemoteUtil / 100));

			} else {
				burstLineRate = (long) requestRate;
			}

			// Bits per frame on the remote side; a 1000-byte remote frame gives 8000.
			bitsPerFrame = (remoteFrameLen) * (8);
			// calculate number of frames that must be sent in the
			// burstDuration
			maxPossibleNumFrames = (burstLineRate * burstDuration)
					/ bitsPerFrame;

			// account for granularity
			if (granularity > 0) {
				// Frames a full-rate burst can hold, rounded down to a multiple of granularity.
				// 100,000,000 bps for 2 s at 8000 bits per frame is 25,000 frames, and granularity
				// 300 leaves 83 × 300 = 24,900. Granularity 0 or less yields 0.
				temp = maxPossibleNumFrames / granularity;
			} else
				temp = 0;
			maxPossibleNumFrames = temp * granularity;

			// for all trials in this frameSize
			for (trial = 0; trial < trials; trial++) {

				// Every trial starts from the same bounds; only the passing case below replaces
				// the zero.
				highNumFrames = maxPossibleNumFrames;
				currentNumFrames = highNumFrames;
				lowNumFrames = 0;

				iterResult = doB2bIteration(frameSize.intValue(), localFrameLen,
						xmitUtil, burstDuration, currentNumFrames, trial,
						recvTime);

				displayCounts("BackToBack", b2bFramesSent, b2bFramesRecvd);
				// A passing trial records the frames actually sent and a failing one records 0,
				// which fails both the size and the test.
				if (iterResult) {
					lowNumFrames = b2bFramesSent;

				}

				trialResults.put(trial, lowNumFrames);
				numFramesSentInAllTrials += lowNumFrames;
				if (lowNumFrames == 0) { // we did not send any frames at
											// these params
					frameSizePass = false;
					testPass = false;
				}
			}
			// get average of all trials
			avgNumFrames = numFramesSentInAllTrials / trials;

			// now find deviation
			Set<Integer> keys = trialResults.keySet();
			// Sample standard deviation using int deviations and integer division. Results 100,
			// 110 and 90 average 100 and their squared deviations sum to 200; 200 / 2 = 100, so
			// stdDev is 10 and stdDevPercent is 10. A single trial gives 0.
			for (Integer key : keys) {
				trialFrames = trialResults.get(key);
				deviation = (int) Math.abs(avgNumFrames - trialFrames);
				sumSquaredDevs += deviation * deviation;
			}
			if (trials > 1) {
				stdDev = (float) Math.sqrt(sumSquaredDevs / (trials - 1));
			} else
				stdDev = 0;
			// as percent
			if (avgNumFrames > 0) {
				stdDevPercent = 100 * (stdDev / avgNumFrames);
			} else
				stdDevPercent = 0;

			// update
			RFC2544StreamLiveUpdate stream = new RFC2544StreamLiveUpdate();
			stream.setStreamNum(0);
			stream.setB2bFrameSize(frameSize.intValue());
			stream.setB2bBurstLenFrames(avgNumFrames);
			if (burstLineRate > 0) {
				// Seconds the average burst takes at the burst rate: 24,900 × 8000 / 100,000,000 =
				// 1.992. The difference from the configured burst duration, here 0.008 s, is
				// reported as well.
				avgSec = (((float) avgNumFrames * (float) bitsPerFrame) / (float) burstLineRate);
			} else
				avgSec = 0;
			stream.setB2bBurstLenSeconds(avgSec);
			float diff = (float) burstDuration - avgSec;
			stream.setB2bDiff(diff);
			stream.setB2bDeviation(stdDevPercent);
			stream.setB2bMaxPossibleFrames(maxPossibleNumFrames);
			update = new RFC2544LiveUpdate();
			update.setOriginator(EngineTrafficOriginator.ENGINE_A);
			update.updateStream(stream);

			b2bLiveUpdates.add(update);
			displayCounts("BackToBack", b2bFramesSent, b2bFramesRecvd);

			// Each size's update is pushed at once with the next sequence number; the collected
			// list goes out as final results after the last size.
			collector.pushB2bIntermediateResults(getStartTime(),
					sequenceCounter.incrementAndGet(), true, getRunInfo(rtStr),
					update);

			if (!frameSizePass) {
				backToBackResult = "fail";
			}
			outProgress(testName, !frameSizePass ? FrameSizeTestStatus.FAILED
					.toString() : FrameSizeTestStatus.PASSED.toString());
		}
		collector.pushB2bFinalResults(getStartTime(),
				sequenceCounter.incrementAndGet(), true, getRunInfo(finalStr),
				b2bLiveUpdates);

		return (testPass);

	}

	/**
	 * Stops traffic and reads counters, then cleans up when both sides reported; received is
	 * capped at sent. The counts replace the cbs fields, so only the last trial's figures remain
	 * after an iteration.
	 */
	private void getCbsResults() throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		controller.stop(false);
		controller.getStats();
		EngineStreamResults rxSideResults = controller.getRxResults();
		EngineStreamResults txSideResults = controller.getTxResults();
		long framesSent = 0;
		long framesRecvd = 0;
		long framesLost = 0;

		if (txSideResults != null && rxSideResults != null) {

			EngineStreamRxResults rxResults = rxSideResults.getRxResults();
			EngineStreamTxResults txResults = txSideResults.getTxResults();

			framesSent = txResults.getFrameCount();
			framesRecvd = rxResults.getFrameCount();
			if (framesRecvd > framesSent)
				framesRecvd = framesSent;
			framesLost = rxResults.getLostPacketCount();

			controller.cleanUp();

		}
		// for reporting
		cbsFramesSent = framesSent;
		cbsFramesRecvd = framesRecvd;
		cbsFramesLost = framesLost;
	}

	/**
	 * Runs trials bursts of framesToSend frames, where burstSize × multiplier over the frame size
	 * gives the count: 64000 × 1 / 64 = 1000. The burst's bits over the burst rate give its send
	 * time. The same bits over the CIR share give the time they take at CIR, and the send time is
	 * then subtracted from it to leave the gap.
	 */
	private boolean doCbsIteration(double burstSize, int burstSizeMultiplier,
			int trials, long burstLineRate, long subscribedRate, int frameSize,
			int localFrameLen, float xmitUtil) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		int framesToSend = (int) (burstSize * burstSizeMultiplier / (double) frameSize);
		int totalFramesToSend = framesToSend * trials;

		int bitsThatWillGetBursted = framesToSend * localFrameLen * 8;
		float timeBurstShouldTakeToSend = ((float) bitsThatWillGetBursted / (float) burstLineRate);
		float timeBetweenBursts = bitsThatWillGetBursted
				/ ((float) subscribedRate * xmitUtil / 100);

		long sleep1Time = 0;
		long sleep2Time = 0;
		float sleep1TimeF = 0;
		float sleep2TimeF = 0;
		int iteration = 0;
		boolean retVal = true;

		// When sending the burst takes longer than the CIR period, no gap remains and the run is
		// marked best effort.
		if (timeBurstShouldTakeToSend > timeBetweenBursts) {
			m_bWasBestEffortBetweenBursts = true;
		} else
			timeBetweenBursts -= timeBurstShouldTakeToSend;

		infoLog.info("totalFramesToSend=" + totalFramesToSend
				+ ", bitsThatWillGetBursted=" + bitsThatWillGetBursted
				+ ", timeBurstShouldTakeToSend="
				+ timeBurstShouldTakeToSend + ", timeBetweenBursts="
				+ timeBetweenBursts);

		// Gaps over 4 ms are halved around the burst, gaps between 1 and 4 ms get a 1 ms guard
		// after the burst, and shorter gaps are best effort. Example: 1000 frames of 64 local
		// bytes are 512,000 bits. They take 0.000512 s at 1,000,000,000 bps and 0.00512 s at
		// 100,000,000 bps, leaving a 0.004608 s gap, so sleep1 is 0.002816 s.
		if (timeBetweenBursts > 0.004f) {
			sleep1TimeF = timeBurstShouldTakeToSend + timeBetweenBursts / 2;
			sleep2TimeF = timeBetweenBursts / 2;
		} else if (timeBetweenBursts > 0.001f) {
			sleep1TimeF = timeBurstShouldTakeToSend + 0.001f;
			sleep2TimeF = timeBetweenBursts - 0.001f;
		} else {
			m_bWasBestEffortBetweenBursts = true;
			sleep1TimeF = timeBurstShouldTakeToSend + 0.001f;
			sleep2TimeF = timeBetweenBursts;
		}
		if (sleep2TimeF < 0)
			sleep2Time = 0;

		// Converted to milliseconds by truncation, so 0.002816 s becomes 2 ms and sub-millisecond
		// values become 0.
		sleep1Time = (long) (sleep1TimeF * 1000);
		sleep2Time = (long) (sleep2TimeF * 1000);

		infoLog.info("Number of frames in burst = " + framesToSend
				+ ", sleep1time = " + sleep1Time + ", sleep2time = "
				+ sleep2Time + " ms , timeBurstShouldTakeToSend = "
				+ timeBurstShouldTakeToSend + ", timeBetweenBursts = "
				+ timeBetweenBursts);

		if (timeBetweenBursts < timeBurstShouldTakeToSend && trials > 1) {
			m_bWasBestEffortBetweenBursts = true;
		}

		// Each trial restarts traffic, waits sleep1Time, then stops and reads. The verdict below
		// uses only the last trial's lost count.
		while (!isTimeOut && iteration < trials) {

			iteration++;

			controller.start(this, frameSize, burstSize, maxPhysicalLineRate,
					localVlanCount, remoteVlanCount, (int) xmitUtil);

			Thread.sleep(sleep1Time);
			getCbsResults();
			displayCounts("BackToBack", cbsFramesSent, cbsFramesRecvd);

			Date endTime = new Date();

			if (((endTime.getTime() - startTime.getTime()) / 1000) > testTimeOutVal) {
				isTimeOut = true;

			}
		}

		if (isTimeOut)
			throw new WorkflowAbortedException(params.getId(), "Test timed Out");

		if (cbsFramesLost > 0) {
			retVal = false;
		}
		return (retVal);
	}

	/**
	 * For each frame size picks a burst rate as doB2bTest does, except that the capped case scales
	 * maxLineRateForTest rather than the subscribed rate. It then runs doCbsIteration and reports
	 * sent, received and lost counts. Returns true only while backToBackResult is still pass, so
	 * an earlier back-to-back failure also makes this false.
	 */
	private boolean doCbsTest() throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		params.getBbCbsConfig().getShowPassFail();

		int trials = Integer
				.parseInt(params.getBbCbsConfig().getCbsConfig().getTrials());

		double burstSize = Double.parseDouble(params.getBbCbsConfig()
				.getCbsConfig().getBurstSize());

		int burstSizeMultiplier = Integer.parseInt(params.getBbCbsConfig()
				.getCbsConfig().getBurstSizeMultiplier());

		// setup local variables
		int ipEncapLen = 0;
		int payLoadFixedFrameLength = 0;
		int encapIpLength = 0;
		int localFrameLen = 0;
		int remoteFrameLen = 0;
		int svlanId = -1;
		int cvlanId = -1;
		int networkOverHead = 0;
		int remoteVlanTagCount = 0;
		float localUtil = 0;
		float remoteUtil = 0;
		int startRemoteUtil = 100;
		float maxLineRateForTest = 10 * 1000 * 1000;
		float allowedRate = (float) 10 * 1000 * 1000 * 1000;
		boolean iterResult = false;
		long subscribedRate = (long) 10 * 1000 * 1000;

		if (phyId.equals("p1")) {
			allowedRate *= 10;
		}

		if (params.getNetworkOverHead() != null
				&& !params.getNetworkOverHead().isEmpty()) {
			networkOverHead = Integer.parseInt(params.getNetworkOverHead());
		}

		if (!vlanId.isEmpty()) {
			svlanId = Integer.parseInt(vlanId);
		}
		if (!innerVlanId.isEmpty()) {
			cvlanId = Integer.parseInt(innerVlanId);
		}
		if (params.getRemoteVlanTagCount() != null
				&& !params.getRemoteVlanTagCount().isEmpty()) {
			remoteVlanTagCount = Integer.parseInt(params
					.getRemoteVlanTagCount());
		}
		if (params.getMaxLineRate() != null
				&& !params.getMaxLineRate().isEmpty()) {
			maxLineRateForTest = Float.parseFloat(params.getMaxLineRate())
					* (float) (1000 * 1000);
		}
		if (params.getCir() != null) {
			subscribedRate = Long.parseLong(params.getCir()) * (long) 1000;
		}

		RFC2544LiveUpdate update = null;

		for (Integer frameSize : framesL) {

			boolean resultForThisFrameSize = true;
			String testName = SubTests.CBS.toString() + "Size"
					+ String.valueOf(frameSize);
			outProgress(testName, FrameSizeTestStatus.TESTING.toString());

			ipEncapLen = Utils.getIpEncapLength(frameSize.intValue());

			payLoadFixedFrameLength = ipEncapLen - networkOverHead;

			// setup the frame length.
			encapIpLength = payLoadFixedFrameLength;

			localFrameLen = Utils.getLocalFrameLength(frameSize.intValue(),
					svlanId, cvlanId);
			remoteFrameLen = Utils.getRemoteFrameLength(frameSize.intValue(),
					remoteVlanTagCount);

			localUtil = Utils.getLocalUtil(startRemoteUtil, frameSize.intValue(),
					svlanId, cvlanId, remoteVlanTagCount);
			float xmitUtil = localUtil;
			float requestRate = subscribedRate * xmitUtil / 100;

			long burstLineRate;
			if (requestRate > allowedRate) { // check
												// permitted
												// rates
				// replace by max possible
				xmitUtil = 100;

				remoteUtil = Utils.getRemoteUtil(xmitUtil,
						frameSize.intValue(), svlanId, cvlanId,
						remoteVlanTagCount);

				// Capped bursts use the max line rate parameter (megabits scaled to bps above,
				// default 10,000,000) times the remote utilization.
				burstLineRate = (long) ((maxLineRateForTest * remoteUtil) / 100);

			} else {
				burstLineRate = (long) requestRate;
			}

			// initialize counts for this frameSize
			cbsFramesSent = 0;
			cbsFramesRecvd = 0;
			cbsFramesLost = 0;
			// Counters were zeroed just above, so a size whose trials never read results reports
			// zeros.
			iterResult = doCbsIteration(burstSize, burstSizeMultiplier, trials,
					burstLineRate, subscribedRate, frameSize.intValue(),
					localFrameLen, xmitUtil);

			if (!iterResult) {
				resultForThisFrameSize = false;
			}

			// update the stats for the gui
			RFC2544StreamLiveUpdate stream = new RFC2544StreamLiveUpdate();
			stream.setStreamNum(0);
			stream.setCbsFrameSize(frameSize.intValue());
			stream.setCbsTrials(trials);
			stream.setCbsFramesSent(cbsFramesSent);
			stream.setCbsFramesRecvd(cbsFramesRecvd);
			stream.setCbsFramesLost(cbsFramesLost);
			update = new RFC2544LiveUpdate();
			update.setOriginator(EngineTrafficOriginator.ENGINE_A);
			update.updateStream(stream);
			cbsLiveUpdates.add(update);
			displayCounts("BackToBack", cbsFramesSent, cbsFramesRecvd);
			collector.pushCbsIntermediateResults(getStartTime(),
					sequenceCounter.incrementAndGet(), true, getRunInfo(rtStr),
					update);
			if (!resultForThisFrameSize) {
				backToBackResult = "fail";
			}
			outProgress(testName,
					!resultForThisFrameSize ? FrameSizeTestStatus.FAILED
							.toString() : FrameSizeTestStatus.PASSED
							.toString());
		}

		collector.pushCbsFinalResults(getStartTime(),
				sequenceCounter.incrementAndGet(), true, getRunInfo(finalStr),
				cbsLiveUpdates);
		return (backToBackResult.equals("pass") ? true : false);
	}

	/**
	 * Stops traffic and reads one frame-loss trial; received is capped at sent. Loss percent is
	 * lost over sent × 100, so 50 lost of 10,000 sent is 0.5. Nothing received counts as 100% and
	 * as all frames lost.
	 */
	private float getFrameLossResults(int frameLen, int xmitUtil, int duration,
			int frameSize) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		controller.stop(false);
		controller.getStats();
		EngineStreamResults rxSideResults = controller.getRxResults();
		EngineStreamResults txSideResults = controller.getTxResults();
		long framesSent = 0;
		long framesRecvd = 0;
		long framesLost = 0;

		float frameLossPercent = 0;

		if (txSideResults != null && rxSideResults != null) {

			EngineStreamRxResults rxResults = rxSideResults.getRxResults();
			EngineStreamTxResults txResults = txSideResults.getTxResults();

			framesSent = txResults.getFrameCount();
			framesRecvd = rxResults.getFrameCount();
			if (framesRecvd > framesSent) {
				framesRecvd = framesSent;
			}

			if (framesRecvd == 0) {
				frameLossPercent = 100;
			} else if (framesSent > 0) {
				framesLost = rxResults.getLostPacketCount();
				frameLossPercent = (framesLost * 100f) / framesSent;
			}
			controller.cleanUp();

		}
		// for reporting
		fltFramesSent = framesSent;
		fltFramesRecvd = framesRecvd;
		fltFramesLost = framesLost;
		if (framesRecvd == 0) {
			fltFramesLost = framesSent;
		}
		return (frameLossPercent);
	}

	/**
	 * Starts traffic at the given local utilization and waits duration seconds unless the timeout
	 * trips. It then reads the result before the timeout throw, so traffic is stopped either way.
	 */
	private float doFrameLossIteration(int frameLen, int xmitUtil,
			int duration, int frameSize) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		float frameLossPercent = 0;
		double burstSize = 0.0;
		controller.start(this, frameSize, burstSize, maxPhysicalLineRate,
				localVlanCount, remoteVlanCount, xmitUtil);
		int t = duration;// The updated iteration duration for this run.
		while (!isTimeOut && t > 0) {
			Thread.sleep(oneSecMillis);
			t--;
			Date endTime = new Date();

			if (((endTime.getTime() - startTime.getTime()) / 1000) > testTimeOutVal) {
				isTimeOut = true;

			}
		}
		frameLossPercent = getFrameLossResults(frameLen, xmitUtil, duration,
				frameSize);

		if (isTimeOut)
			throw new WorkflowAbortedException(params.getId(), "Test timed Out");

		return (frameLossPercent);
	}

	/**
	 * For each size steps the remote utilization down from the start by the granularity, at least
	 * 1. It stops once a trial's loss is below 100% and at most maxPercent, or once the
	 * utilization drops below the lowest allowed value. With granularity 10, trials run at 100,
	 * 90, 80 and so on. Any failing trial marks the size and the whole test failed, even if a
	 * lower rate later passes.
	 */
	private boolean doFrameLossTest(int duration) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		params.getFrameLossConfig().getShowPassFail();

		float maxPercent = 0;
		float utilGranularity = 0;

		long subscribedRate = 0;
		int ipEncapLen = 0;
		int networkOverHead = 0;
		int payLoadFixedFrameLength = 0;
		int encapIpLength = 0;
		int localFrameLen = 0;
		int remoteFrameLen = 0;
		int startRemoteUtil = 100;
		float localUtil;
		float allowedRate = (float) 10 * 1000 * 1000 * 1000;
		int svlanId = -1;
		int cvlanId = -1;
		int remoteVlanTagCount = 0;
		float frameLossPercent = 100;
		int iterCount = 0;
		boolean successfulTrial = false;
		float lowestAllowedXmitRate = 100 * 1000; // bps

		RFC2544LiveUpdate update = null;

		boolean testPass = true;
		boolean frameSizePass = true;

		if (phyId.equals("p1")) {
			allowedRate *= 10;
		}

		// A missing maxPercent leaves 0, so any loss above 0% fails a trial.
		if (params.getFrameLossConfig().getMaxPercent() != null
				&& !params.getFrameLossConfig().getMaxPercent().isEmpty()) {
			maxPercent = Float.parseFloat(params.getFrameLossConfig()
					.getMaxPercent());
		}

		if (params.getFrameLossConfig().getUtilGranularity() != null
				&& !params.getFrameLossConfig().getUtilGranularity().isEmpty()) {
			utilGranularity = Float.parseFloat(params.getFrameLossConfig()
					.getUtilGranularity());
		}
		if (params.getNetworkOverHead() != null
				&& !params.getNetworkOverHead().isEmpty()) {
			networkOverHead = Integer.parseInt(params.getNetworkOverHead());
		}

		if (!vlanId.isEmpty()) {
			svlanId = Integer.parseInt(vlanId);
		}
		if (!innerVlanId.isEmpty()) {
			cvlanId = Integer.parseInt(innerVlanId);
		}
		if (params.getRemoteVlanTagCount() != null
				&& !params.getRemoteVlanTagCount().isEmpty()) {
			remoteVlanTagCount = Integer.parseInt(params
					.getRemoteVlanTagCount());
		}
		if (params.getCir() != null) {
			subscribedRate = Long.parseLong(params.getCir()) * (long) 1000;
		}

		for (Integer frameSize : framesL) {

			frameSizePass = true;
			String testName = SubTests.FRAMELOSS.toString() + "Size"
					+ String.valueOf(frameSize);
			outProgress(testName, FrameSizeTestStatus.TESTING.toString());

			ipEncapLen = Utils.getIpEncapLength(frameSize.intValue());

			payLoadFixedFrameLength = ipEncapLen - networkOverHead;

			// setup the frame length.
			encapIpLength = payLoadFixedFrameLength;

			localFrameLen = Utils.getLocalFrameLength(frameSize.intValue(),
					svlanId, cvlanId);
			remoteFrameLen = Utils.getRemoteFrameLength(frameSize.intValue(),
					remoteVlanTagCount);

			// loop if we have problems

			startRemoteUtil = 100;

			localUtil = Utils.getLocalUtil(startRemoteUtil, frameSize.intValue(),
					svlanId, cvlanId, remoteVlanTagCount);
			float xmitUtil = localUtil;
			float requestRate = (float) (subscribedRate * xmitUtil / 100);

			if (requestRate > allowedRate) { // check
												// permitted
												// rates
				// replace by max possible
				xmitUtil = 100;

				startRemoteUtil = (int) Utils.getRemoteUtil(xmitUtil,
						frameSize.intValue(), svlanId, cvlanId,
						remoteVlanTagCount);

			}

			int currentRemoteUtil = startRemoteUtil;

			frameLossPercent = 100;

			iterCount = 0;
			successfulTrial = false;

			// Lowest utilization that still carries 100,000 bps: with 100,000,000 bps subscribed
			// it is 0.1%, which is then converted to remote and raised by 1.
			float lowestAllowedLocalUtil = ((float) 100 * lowestAllowedXmitRate / subscribedRate);

			int lowestAllowedRemoteUtil = (int) (Utils.getRemoteUtil(
					lowestAllowedLocalUtil, frameSize.intValue(), svlanId,
					cvlanId, remoteVlanTagCount)) + 1;

			localFrameLen = Utils.getLocalFrameLength(frameSize.intValue(),
					svlanId, cvlanId);
			// Ends on the first passing trial or when no allowed utilization remains. If the start
			// is already below the floor, no trial runs and the size passes.
			while (!successfulTrial && currentRemoteUtil >= lowestAllowedRemoteUtil) {
				update = null;
				int currentLocalUtil = (int) Utils.getLocalUtil(
						currentRemoteUtil, frameSize.intValue(), svlanId,
						cvlanId, remoteVlanTagCount);
				int currentLocalRate = (int) ((float) currentLocalUtil
						* (float) subscribedRate / 100);
				int currentRemoteRate = (int) ((float) currentRemoteUtil
						* (float) subscribedRate / 100);
				frameLossPercent = doFrameLossIteration(localFrameLen,
						currentLocalUtil, duration, frameSize.intValue());

				// report
				RFC2544StreamLiveUpdate stream = new RFC2544StreamLiveUpdate();
				stream.setStreamNum(0);
				stream.setFltFrameSize(frameSize.intValue());
				stream.setFltFrameRatePercent(currentRemoteUtil);
				stream.setFltFrameLossPercent(frameLossPercent);
				stream.setFltFramesTx(fltFramesSent);
				stream.setFltFramesRx(fltFramesRecvd);
				stream.setFltFramesLost(fltFramesLost);
				update = new RFC2544LiveUpdate();
				update.setOriginator(EngineTrafficOriginator.ENGINE_A);
				update.updateStream(stream);

				displayCounts("Frame Loss", fltFramesSent, fltFramesRecvd);

				collector.pushFltIntermediateResults(getStartTime(),
						sequenceCounter.incrementAndGet(), true,
						getRunInfo(rtStr), update);
				fltLiveUpdates.add(update);
				if (frameLossPercent == 100
						|| frameLossPercent > maxPercent) {

					successfulTrial = false;
					testPass = false;
					frameSizePass = false;
					currentRemoteUtil -= Math.max(1, (int) utilGranularity);

					iterCount++;

				} else {
					successfulTrial = true;
				}

			}

			if (!frameSizePass) {
				frameLossResult = "fail";
			}
			outProgress(testName, !frameSizePass ? FrameSizeTestStatus.FAILED
					.toString() : FrameSizeTestStatus.PASSED.toString());
		}

		// Pushes every trial's update collected over all sizes, passing and failing alike.
		collector.pushFltFinalResults(getStartTime(),
				sequenceCounter.incrementAndGet(), true, getRunInfo(finalStr),
				fltLiveUpdates);
		return (testPass);
	}

	/**
	 * Takes one per-second throughput sample. During the trial it rounds the current L1 or L2
	 * Mbps, chosen by the unit convention, to two decimals (123.456 becomes 123.46), and stores
	 * positive values in throughput and in the controller's average. With timeout true it only
	 * fetches the controller's average.
	 */
	private void updateThruput(int count, boolean timeout)
			throws WorkflowAbortedException,
			ResourceInitializationException {
		controller.getStats();
		EngineStreamResults rxSideResults = controller.getRxResults();
		EngineStreamResults txSideResults = controller.getTxResults();

		// Get the current throughput result.
		double curThruput = 0.0;
		if (txSideResults != null && rxSideResults != null) {

			EngineStreamRxResults rxResults = rxSideResults.getRxResults();
			EngineStreamTxResults txResults = txSideResults.getTxResults();

			if (!timeout) {
				if (params.getUnitConvention().equals("l1-mbps")) {
					curThruput = Math.round(rxResults.getL1MbpsCurrent() * 100) / 100f;// l1mbps
				} else {
					curThruput = Math.round(rxResults.getL2MbpsCurrent() * 100) / 100f;// l2mbs
				}
				if (curThruput > 0) {
					throughput = curThruput;
					controller.addThruputData(curThruput);
				}
			} else {
				avgThroughput = controller.getAvgThruput();
			}
		}

	}

	/**
	 * Ends one throughput trial by stopping traffic, reading counters and deciding pass. Loss
	 * percent is lost over sent × 100, or 100 when frames were sent but none received. Full
	 * trials, and any trial with loss, produce a live update that is stored, saved and pushed;
	 * short trials without loss produce none. Passing needs no loss or loss under the tolerance,
	 * plus a measured rate of at least 99.5% of expectedBitRate.
	 */
	private boolean thruputIntermediateResultsUpdate(int frameSize,
			long expectedBitRate, boolean trailMsg)
			throws WorkflowAbortedException,
			ResourceInitializationException {

		controller.stop(false);
		controller.getStats();

		EngineStreamResults rxSideResults = controller.getRxResults();
		EngineStreamResults txSideResults = controller.getTxResults();
		long framesSent = 0;
		long framesRecvd = 0;
		long lostPacketCount = 0;
		long oosPacketCount = 0;
		float framesLossPercent = 0;

		// The tolerance is compared with the loss percentage, so it is expressed in percent.
		float frameLossTolerance = Float.parseFloat(params
				.getThroughputConfig().getMaxFrameLoss());

		boolean retVal = false;
		boolean frameLoss = false;
		String framesOutOfSequence = "NO";
		RFC2544LiveUpdate update = null;

		// Get the current throughput result.
		if (txSideResults != null && rxSideResults != null) {

			EngineStreamRxResults rxResults = rxSideResults.getRxResults();
			EngineStreamTxResults txResults = txSideResults.getTxResults();

			RFC2544StreamLiveUpdate stream = new RFC2544StreamLiveUpdate();
			stream.setStreamNum(0);

			frameLoss = false;
			// current frame rate results
			framesSent = txResults.getFrameCount();
			framesRecvd = rxResults.getFrameCount();
			lostPacketCount = rxResults.getLostPacketCount();
			oosPacketCount = rxResults.getOosPacketCount();
			if (framesSent > 0 && framesRecvd == 0) {
				framesLossPercent = 100;
			} else {
				framesLossPercent = (((float) lostPacketCount) / framesSent) * 100;
			}

			if (framesLossPercent > 0) {
				frameLoss = true;
			}
			// The latest per-second sample is added once more to the controller's average before
			// reporting.
			controller.addThruputData(throughput);

			// the left side display uses these values

			totalFramesSent += framesSent;
			totalFramesRecvd += framesRecvd;

			// Totals accumulate over all trials of the current size; doThroughputTest zeroes them
			// per size.
			throughputLastIterFramesTx = framesSent;
			throughputLastIterFramesRx = framesRecvd;

			if (trailMsg || frameLoss) {

				stream.setAverageThruput((float) avgThroughput);
				stream.setTxFrameCount(txResults.getFrameCount());
				stream.setRxFrameCount(rxResults.getFrameCount());
				// Out-of-sequence is reported only when reordering was seen and the received count
				// reached the sent count.
				if (oosPacketCount > 0
						&& rxResults.getFrameCount() >= txResults
								.getFrameCount()) {
					framesOutOfSequence = "YES";
				}
				// The loss ratio is clamped to 0..1. A value of -1 in both ratio and count marks a
				// trial where either side counted no frames.
				if (txResults.getFrameCount() > 0
						&& rxResults.getFrameCount() > 0) {
					float flr = (float) rxResults.getLostPacketCount()
							/ txResults.getFrameCount();
					if (flr > 1.0f)
						flr = 1.0f;
					else if (flr < 0.0f)
						flr = 0.0f;
					stream.setFrameLossRatio(flr);
					stream.setFrameLossCount(rxResults.getLostPacketCount());
				} else {
					stream.setFrameLossRatio(-1);
					stream.setFrameLossCount(-1);
				}

				// limits and targets
				stream.setFrameSize(frameSize);
				stream.setThruputTheoriticalMax(maxTheoriticalThroughput);
				stream.setThruputSuccessRangeLow(successRangeLow);
				stream.setThruputSuccessRangeHigh(successRangeHigh);
				stream.setThruputTotalFramesTx(totalFramesSent);
				stream.setThruputTotalFramesRx(totalFramesRecvd);
				stream.setThruputLastIterFramesTx(throughputLastIterFramesTx);
				stream.setThruputLastIterFramesRx(throughputLastIterFramesRx);
				stream.setThruputTwoSecondIterCount(twoSecondIterCount);
				stream.setThruputFullIterCount(fullIterCount);
				stream.setThruputFramesOutOfSequence(framesOutOfSequence);
				stream.setThruputFramesLossPercent(framesLossPercent);

				update = new RFC2544LiveUpdate();
				update.setOriginator(EngineTrafficOriginator.ENGINE_A);
				update.updateStream(stream);

				thruputLiveUpdates.add(update);
				saveResults(update);
			}
			// Cleanup runs for every trial, after the update is built and before the push.
			controller.cleanUp();
			displayCounts("Throughput", 0, 0);

			// Pushed only for the trials that built an update, since update stays null otherwise.
			if (trailMsg || frameLoss) {
				collector.pushThruputIntermediateResults(getStartTime(),
						sequenceCounter.incrementAndGet(),
						lastStatusMessage, update, true, getRunInfo(rtStr));
			}

			if ((lostPacketCount == 0)
					|| (framesLossPercent < frameLossTolerance)) { // got
																	// through

				// test time duration, network latency and/or congestion, etc
				// we can acount for this by using a tolerance value
				// 1 = 100% , .99 = 99%
				float tolerance = 0.005f;
				// An expected 50,000,000 bps needs a measured throughput of at least 49.75 Mbps,
				// because throughput is in megabits and is scaled by 1,000,000 below.
				float perCalc = 1f - tolerance;
				float actExpectedBitRate = perCalc * (float) expectedBitRate;

				infoLog.info("FramseSize:" + frameSize + " Thruput:"
						+ throughput + " framesSent:" + framesSent
						+ " framesRecvd:" + framesRecvd + " lostPacketCount:"
						+ lostPacketCount + " oosPacketCount:"
						+ oosPacketCount + ", actExpectedBitRate="
						+ actExpectedBitRate + ", expectedBitRate="
						+ expectedBitRate);

				if ((throughput * 1000 * 1000) >= actExpectedBitRate) {
					retVal = true;
				}
			}
		}
		return (retVal);
	}

	/**
	 * Pushes the list of every reported throughput trial with the last remembered status.
	 */
	private void thruputFinalResultsUpdate() throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		collector.pushThruputFinalResults(getStartTime(),
				sequenceCounter.incrementAndGet(), lastStatusMessage,
				thruputLiveUpdates, true, getRunInfo(finalStr));

	}

	/**
	 * Starts traffic at the local utilization, clears the controller's average and waits 2 s. It
	 * then samples once per second for duration + 1 seconds, since count runs from 0 to duration
	 * inclusive; a 2-second search trial thus takes about 5 s. The final call fetches the average,
	 * and the stop-and-judge step decides the result before any timeout throw.
	 */
	private boolean doThruputIteration(int frameSize, int localFrameLen,
			int xmitUtil, int duration, int expectedFrameRate,
			long expectedBitRate, boolean trailMsg) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {
		boolean foundThroughput = false;

		double burstSize = 0.0;
		int count = 0;
		boolean timeout = false;

		controller.start(this, frameSize, burstSize, maxPhysicalLineRate,
				localVlanCount, remoteVlanCount, xmitUtil);
		controller.clearAvgData();

		Thread.sleep(oneSecMillis * 2);
		while (!isTimeOut && count <= duration) {
			Thread.sleep(oneSecMillis);

			updateThruput(count, timeout);
			count++;

			Date endTime = new Date();

			if (((endTime.getTime() - startTime.getTime()) / 1000) > testTimeOutVal) {
				isTimeOut = true;

			}

		}

		timeout = true;
		updateThruput(count, timeout);
		foundThroughput = thruputIntermediateResultsUpdate(frameSize,
				expectedBitRate, trailMsg);

		if (isTimeOut)
			throw new WorkflowAbortedException(params.getId(), "Test timed Out");

		return (foundThroughput);
	}

	/**
	 * Converts the remote utilization to a local one through Utils and runs one throughput trial.
	 * The expected bit rate handed on is the local utilization's share of the subscribed rate, so
	 * 50% of 100,000,000 bps is 50,000,000. trailMsg marks a full-length trial.
	 */
	private boolean setupAndGo(int currentRemoteUtil, int duration,
			int frameSize, int svlanId, int cvlanId, int remoteVlanTagCount,
			long subscribedRate, int localMaxFrameRate, int remoteMaxFrameRate,
			int localFrameLen, int remoteFrameLen, boolean trailMsg)
			throws InterruptedException, WorkflowAbortedException,
			ResourceInitializationException {

		int currentLocalUtil = (int) Utils.getLocalUtil(currentRemoteUtil,
				frameSize, svlanId, cvlanId, remoteVlanTagCount);

		long currentLocalRate = (long) ((float) currentLocalUtil
				* (float) subscribedRate / 100);
		long currentRemoteRate = (long) ((float) currentRemoteUtil
				* (float) subscribedRate / 100);

		int localFrameRate = (int) ((float) currentLocalUtil
				* (float) localMaxFrameRate / 100);
		int remoteFrameRate = (int) ((float) currentRemoteUtil
				* (float) remoteMaxFrameRate / 100);

		String msgPrefix = "";
		if (trailMsg) {
			msgPrefix = "Performing test trial at ";
		} else {
			msgPrefix = "Testing network at ";
		}

		boolean foundThroughput = doThruputIteration(frameSize, localFrameLen,
				currentLocalUtil, duration, localFrameRate, currentLocalRate,
				trailMsg);
		return (foundThroughput);
	}

	/**
	 * Stops traffic and copies one latency trial's round-trip and FDV figures into the shared
	 * fields. When either side returned nothing, latency average stays at -1 and FDV at 0, which
	 * the caller counts as an error.
	 */
	private void getLatencyFdvResults(int frameLen, int xmitUtil, int duration,
			int frameSize) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		controller.stop(false);
		controller.getStats();
		EngineStreamResults rxSideResults = controller.getRxResults();
		EngineStreamResults txSideResults = controller.getTxResults();
		long framesSent = 0;
		long framesRecvd = 0;

		float rtdMin = 0;
		float rtdMax = 0;
		float rtdAvg = -1;
		float fdvMinimum = 0;
		float fdvMaximum = 0;
		float fdvAverage = 0;
		if (txSideResults != null && rxSideResults != null) {

			EngineStreamRxResults rxResults = rxSideResults.getRxResults();
			EngineStreamTxResults txResults = txSideResults.getTxResults();

			framesSent = txResults.getFrameCount();
			framesRecvd = rxResults.getFrameCount();
			rtdAvg = rxResults.getRtdAverage();
			rtdMin = rxResults.getRtdMin();
			rtdMax = rxResults.getRtdMax();
			fdvMinimum = rxResults.getFdvMin();
			fdvMaximum = rxResults.getFdvMax();
			fdvAverage = rxResults.getFdvAverage();

			// the left side display uses these values
			totalFramesSent += framesSent;
			totalFramesRecvd += framesRecvd;
			controller.cleanUp();
		}

		// update new globals
		latencyMin = rtdMin;
		latencyMax = rtdMax;
		latencyAvg = rtdAvg;
		fdvMin = fdvMinimum;
		fdvMax = fdvMaximum;
		fdvAvg = fdvAverage;
	}

	/**
	 * Starts traffic at the given local utilization and waits duration seconds unless timed out.
	 * It reads the results, then throws if the timeout tripped.
	 */
	private void doLatencyFdvIteration(int frameLen, int xmitUtil,
			int duration, int frameSize) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		double burstSize = 0.0;
		controller.start(this, frameSize, burstSize, maxPhysicalLineRate,
				localVlanCount, remoteVlanCount, xmitUtil);
		int t = duration;// The updated iteration duration for this run.
		while (!isTimeOut && t > 0) {
			Thread.sleep(oneSecMillis);
			t--;
			Date endTime = new Date();

			if (((endTime.getTime() - startTime.getTime()) / 1000) > testTimeOutVal) {
				isTimeOut = true;

			}
		}
		getLatencyFdvResults(frameLen, xmitUtil, duration, frameSize);

		if (isTimeOut)
			throw new WorkflowAbortedException(params.getId(), "Test timed Out");
	}

	/**
	 * For each frame size runs the configured trials at a share of that size's throughput
	 * utilization. It averages latency and FDV, tracks minimum and maximum, and reports one update
	 * per size to both the latency and FDV streams. A size fails when throughput found 0, when any
	 * trial returned no results, or, with pass/fail shown, when average latency exceeds the
	 * threshold; the verdict depends on latency only.
	 */
	private boolean doLatencyFdvTest(int duration) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		infoLog.info("--- Starting Latency Fdv Test----");

		// need to access results from throughput

		int row = 0;
		int i = 0;
		// Running averages are reset per size; fdvAverage and fdvInstAvg receive the same values.
		AccumObj latencyAverage = new AccumObj("LatencyAvg");
		AccumObj fdvAverage = new AccumObj("fdvAvg");
		AccumObj fdvInstAvg = new AccumObj("fdvInstAvg");
		Map<Integer, Integer> latencyErrCount = new LinkedHashMap<Integer, Integer>();
		int[] overallBins = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		int len = overallBins.length;
		// Starting value larger than any measured latency, so the first trial sets the minimum; it
		// is reset per size below.
		float overallLatencyMin = 4.2949673E09F;
		float overallLatencyMax = 0;
		float overallFDVmax = 0;
		float overallFDVAvgmax = 0;

		int ipEncapLen = 0;
		int networkOverHead = 0;
		int payLoadFixedFrameLength = 0;
		int encapIpLength = 0;
		int localFrameLen = 0;
		int remoteFrameLen = 0;
		int svlanId = -1;
		int cvlanId = -1;
		int remoteVlanTagCount = 0;
		int currentRemoteUtil = 0;
		int currentLocalUtil = 0;
		float latencyPercentMax = 0;
		long currentLocalRate = 0;
		long currentRemoteRate = 0;
		long subscribedRate = 0;
		float allowedRate = (float) 10 * 1000 * 1000 * 1000;

		boolean sizeProgressDone = false;
		int trials = 0;
		boolean latencyShowPassFail = false;
		boolean fdvShowPassFail = false;

		// Defaults used when the config leaves these thresholds empty.
		float latencyMaxThreshold = 500000; // in us
		float fdvMaxThreshold = 200000;

		if (phyId.equals("p1")) {
			allowedRate *= 10;
		}

		RFC2544LiveUpdate update = null;

		// results
		List<Float> frameSizeLatencyResults = new ArrayList<Float>();

		if (params.getLatencyFdvConfig().getTrials() != null
				&& !params.getLatencyFdvConfig().getTrials().isEmpty()) {
			trials = Integer.parseInt(params.getLatencyFdvConfig().getTrials());
		}

		latencyShowPassFail = params.getLatencyFdvConfig()
				.getLatencyShowPassFail();
		fdvShowPassFail = params.getLatencyFdvConfig().getFdvShowPassFail();

		if (params.getLatencyFdvConfig().getLatencyMax() != null
				&& !params.getLatencyFdvConfig().getLatencyMax().isEmpty()) {
			latencyMaxThreshold = Float.parseFloat(params
					.getLatencyFdvConfig().getLatencyMax());
		}

		if (params.getLatencyFdvConfig().getFdvMax() != null
				&& !params.getLatencyFdvConfig().getFdvMax().isEmpty()) {
			fdvMaxThreshold = Float.parseFloat(params.getLatencyFdvConfig()
					.getFdvMax());
		}
		if (params.getCir() != null) {
			subscribedRate = Long.parseLong(params.getCir()) * (long) 1000;
		}

		if (params.getLatencyFdvConfig().getLatencyUtilPercent() != null
				&& !params.getLatencyFdvConfig().getLatencyUtilPercent()
						.isEmpty()) {
			// A missing latencyUtilPercent leaves 0, so every trial utilization becomes 0 and no
			// traffic is started for any size.
			latencyPercentMax = Float.parseFloat(params.getLatencyFdvConfig()
					.getLatencyUtilPercent()) / 100; // .9 for 90%
		}
		if (params.getRemoteVlanTagCount() != null
				&& !params.getRemoteVlanTagCount().isEmpty()) {
			remoteVlanTagCount = Integer.parseInt(params
					.getRemoteVlanTagCount());
		}
		if (params.getNetworkOverHead() != null
				&& !params.getNetworkOverHead().isEmpty()) {
			networkOverHead = Integer.parseInt(params.getNetworkOverHead());
		}

		if (!vlanId.isEmpty()) {
			svlanId = Integer.parseInt(vlanId);
		}
		if (!innerVlanId.isEmpty()) {
			cvlanId = Integer.parseInt(innerVlanId);
		}
		boolean frameSizePass = true;
		boolean testPass = true;
		for (Integer frameSize : framesL) {

			frameSizePass = true;
			String testName = SubTests.LATENCY.toString() + "Size"
					+ String.valueOf(frameSize);
			outProgress(testName, FrameSizeTestStatus.TESTING.toString());

			float latMin = 0;
			float latAvg = 0;
			float latMax = 0;
			float FDVavg = 0;
			float FDVmax = 0;
			float FDVinst = 0;

			// Each size's error count starts at 0.
			latencyErrCount.put(frameSize, 0);
			int[] bins = new int[] { 0, 0, 0, 0, 0, 0, 0 };
			latencyAverage.reset();
			fdvAverage.reset();
			fdvInstAvg.reset();
			overallLatencyMin = 4.2949673E09F;
			overallLatencyMax = 0;
			overallFDVmax = 0;
			overallFDVAvgmax = 0;
			RFC2544StreamLiveUpdate stream = new RFC2544StreamLiveUpdate();

			for (i = 0; i < len; i++) {
				overallBins[i] = 0;
			}

			// we don't do the test if the throughput was a fail
			// but we need to load up the results for the final
			if (thruputResultsUtil.get(row) > 0) {

				// This branch runs only when throughput left a utilization above 0. With
				// throughput disabled the seed of 100 stays, so each size is tested at
				// latencyUtilPercent of 100.
				ipEncapLen = Utils.getIpEncapLength(frameSize.intValue());

				payLoadFixedFrameLength = ipEncapLen - networkOverHead;

				// setup the frame length.
				encapIpLength = payLoadFixedFrameLength;

				// now localFrameLen
				localFrameLen = Utils.getLocalFrameLength(frameSize.intValue(),
						svlanId, cvlanId);
				remoteFrameLen = Utils.getRemoteFrameLength(
						frameSize.intValue(), remoteVlanTagCount);

				// get the configured percentage of the Throughput result
				currentRemoteUtil = (int) (thruputResultsUtil.get(row) * latencyPercentMax);

				// The trial utilization above is the throughput result times the configured share,
				// truncated, so 80 × 0.9 gives 72.
				currentLocalUtil = (int) Utils.getLocalUtil(currentRemoteUtil,
						frameSize.intValue(), svlanId, cvlanId,
						remoteVlanTagCount);
				currentLocalRate = (long) ((float) currentLocalUtil
						* (float) subscribedRate / 100);
				currentRemoteRate = (long) ((float) currentRemoteUtil
						* (float) subscribedRate / 100);

				// check allowed rate
				if (currentLocalRate > allowedRate) {
					// reduce
					currentLocalUtil = 100;
					// Over the ceiling, the local utilization is pinned to 100 and the remote one
					// is recomputed from it.
					currentLocalRate = (long) ((float) currentLocalUtil
							* (float) subscribedRate / 100);

					currentRemoteUtil = (int) Utils.getRemoteUtil(
							currentLocalUtil, frameSize.intValue(), svlanId,
							cvlanId, remoteVlanTagCount);
					currentRemoteRate = (long) ((float) currentRemoteUtil
							* (float) subscribedRate / 100);

				}

				infoLog.info("Performing test for "
						+ String.valueOf(frameSize.intValue())
						+ " byte frame size at "
						+ String.valueOf(currentRemoteUtil) + " % of "
						+ "subscribed rate, " + String.valueOf(currentRemoteRate)
						+ " bps");

				sizeProgressDone = false;
				// go to remote and get latency and FDV results
				for (i = 0; i < trials; i++) {
					infoLog.info("Doing test iteration "
							+ String.valueOf(i + 1) + " at util ="
							+ String.valueOf(currentRemoteUtil));

					// A utilization of 0 starts no traffic for the trial.
					if (currentRemoteUtil > 0) {

						doLatencyFdvIteration(localFrameLen, currentLocalUtil,
								duration, frameSize.intValue());
					}
					// Only trials with results feed the averages and extremes; the others add to
					// the error count.
					if (latencyAvg != -1) {

						latencyAverage.update(latencyAvg);
						fdvAverage.update(fdvAvg);
						fdvInstAvg.update(fdvAvg);

						overallLatencyMin = Math.min(overallLatencyMin,
								latencyMin);
						overallLatencyMax = Math.max(overallLatencyMax,
								latencyMax);
						overallFDVmax = Math.max(overallFDVmax, fdvMax);
						overallFDVAvgmax = Math.max(overallFDVAvgmax,
								fdvAverage.getAvg());
					} else {
						int val = latencyErrCount.get(frameSize);
						latencyErrCount.put(frameSize, val + 1);
					}
				}

				// do we have an error for latency?
				if (latencyErrCount.get(frameSize) > 0) {
					// update reason text
					if (!latencyReasonText.isEmpty()) {
						// The first failing size names itself, and any later failure replaces the
						// text with the multiple-sizes message.
						latencyReasonText = "Multiple frame sizes failed Latency Test";
					} else {
						latencyReasonText = "Frame size "
								+ String.valueOf(frameSize)
								+ " failed for Latency test";
					}
					frameSizeLatencyResults.add(latencyAverage.getAvg());
					frameSizePass = false;
					testPass = false;
				} else {
					// no errors but did we exceed latency threshold?
					frameSizeLatencyResults.add(latencyAverage.getAvg());
					// This size's average is compared with the threshold. A threshold of 0 or less
					// disables the check, and without latencyShowPassFail an excess is only
					// reported.
					if (latencyMaxThreshold > 0
							&& latencyAverage.getAvg() > latencyMaxThreshold) {
						if (latencyShowPassFail) {

							// update reason text
							if (!latencyReasonText.isEmpty()) {
								latencyReasonText = "Multiple frame sizes failed Latency Test";
							} else {
								latencyReasonText = "Frame size "
										+ String.valueOf(frameSize)
										+ " failed for Latency test";
							}
							frameSizePass = false;
							testPass = false;
						}

					}
				}

			} else {
				// Sizes whose throughput found 0 are not tested but still add an entry and fail.
				currentRemoteUtil = 0;
				frameSizeLatencyResults.add(latencyAverage.getAvg());
				// update reason text
				if (!latencyReasonText.isEmpty()) {
					latencyReasonText = "Multiple frame sizes failed Latency Test";
				} else {
					latencyReasonText = "Frame size "
							+ String.valueOf(frameSize)
							+ " failed for Latency test";
				}
				frameSizePass = false;
				testPass = false;
			}

			int frameRate = 0;
			// Frame rate at the trial utilization: 72% of 100,000,000 bps over 1000-byte remote
			// frames is 72,000,000 / 8000 = 9000 frames per second. Untested sizes report 0.
			if (thruputResultsUtil.get(row) > 0) {
				frameRate = (int) (((float) currentRemoteUtil
						* (float) subscribedRate / 100) / (remoteFrameLen * 8f));
			}
			stream.setStreamNum(0);
			stream.setLatencyFrameSize(frameSize.intValue());
			stream.setLatencyFrameRate(frameRate);
			stream.setLatencyAverage(latencyAverage.getAvg());
			stream.setLatencyMaxThreshold(latencyMaxThreshold);
			stream.setLatencyMin(overallLatencyMin);
			stream.setLatencyMax(overallLatencyMax);
			stream.setFdvFrameSize(frameSize.intValue());
			stream.setFdvTargetFDV(fdvMaxThreshold);
			stream.setFdvAvg(fdvAverage.getAvg());
			stream.setFdvMaxAvg(overallFDVAvgmax);
			stream.setFdvPeakInst(overallFDVmax);
			update = new RFC2544LiveUpdate();
			update.setOriginator(EngineTrafficOriginator.ENGINE_A);
			update.updateStream(stream);

			latencyLiveUpdates.add(update);
			fdvLiveUpdates.add(update);

			displayCounts("Latency", 0, 0);
			// Each push takes its own sequence number, so one size uses two consecutive values.
			collector.pushLatencyIntermediateResults(getStartTime(),
					sequenceCounter.incrementAndGet(), true,
					getRunInfo(rtStr), update);
			collector.pushFdvIntermediateResults(getStartTime(),
					sequenceCounter.incrementAndGet(), true, getRunInfo(rtStr),
					update);

			if (!frameSizePass) {
				latencyResult = "fail";
			}
			outProgress(testName, !frameSizePass ? FrameSizeTestStatus.FAILED
					.toString() : FrameSizeTestStatus.PASSED.toString());
			// row advances with the loop, so thruputResultsUtil is read at the same index as this
			// size in framesL.
			row++;
		}

		collector.pushLatencyFinalResults(getStartTime(),
				sequenceCounter.incrementAndGet(), true, getRunInfo(finalStr),
				latencyLiveUpdates);
		collector.pushFdvFinalResults(getStartTime(),
				sequenceCounter.incrementAndGet(), true, getRunInfo(finalStr),
				fdvLiveUpdates);
		return (testPass);
	}

	/**
	 * For each frame size finds the highest remote utilization that passes. A binary search with
	 * 2-second trials narrows the range, and a full-duration trial at the last passing point
	 * confirms it, stepping down by 1 on failure. An optional refinement runs when the result is
	 * below the starting utilization. The result, or 0, is stored in thruputResultsUtil; with
	 * pass/fail shown, a value outside the success bounds fails the size.
	 */
	private boolean doThroughputTest(int duration) throws InterruptedException,
			WorkflowAbortedException, ResourceInitializationException {

		infoLog.info("--- Starting doThroughputTest\n");
		int ipEncapLen = 0;
		int payLoadFixedFrameLength = 0;
		int networkOverHead = 0;
		int encapIpLength = 0;
		int localFrameLen = 0;
		int remoteFrameLen = 0;
		int svlanId = -1;
		int cvlanId = -1;
		int remoteVlanTagCount = 0;
		long subscribedRate = 0;

		int startRemoteUtil = 100;
		float allowedRate = (float) 10 * 1000 * 1000 * 1000;
		float lowestAllowedXmitRate = 100 * 1000; // bps
		float accuracyFactor = 100;
		int successUtilLow = 100;
		int successUtilHigh = 100;

		boolean throughputShowPassFail = false;

		if (phyId.equals("p1")) {
			allowedRate *= 10;
		}

		if (params.getNetworkOverHead() != null
				&& !params.getNetworkOverHead().isEmpty()) {
			networkOverHead = Integer.parseInt(params.getNetworkOverHead());
		}

		if (!vlanId.isEmpty()) {
			svlanId = Integer.parseInt(vlanId);
		}
		if (!innerVlanId.isEmpty()) {
			cvlanId = Integer.parseInt(innerVlanId);
		}
		if (params.getRemoteVlanTagCount() != null
				&& !params.getRemoteVlanTagCount().isEmpty()) {
			remoteVlanTagCount = Integer.parseInt(params
					.getRemoteVlanTagCount());
		}
		if (params.getCir() != null) {
			subscribedRate = Long.parseLong(params.getCir()) * (long) 1000;
		}
		// The configured start utilization also goes into startUtil below, which the refinement
		// check compares against even after the ceiling lowers startRemoteUtil.
		if (params.getThroughputConfig().getStartUtilization() != null
				&& !params.getThroughputConfig().getStartUtilization().isEmpty()) {
			startRemoteUtil = Integer.parseInt(params.getThroughputConfig().getStartUtilization());
		}
		int startUtil = startRemoteUtil;
		if (params.getThroughputConfig().getBwAccuracy() != null
				&& !params.getThroughputConfig().getBwAccuracy().isEmpty()) {
			accuracyFactor = Float.parseFloat(params.getThroughputConfig()
					.getBwAccuracy());
		}

		// successRangeLow and successRangeHigh are set only when the matching bound is given;
		// otherwise they keep their earlier value, 0 on a new instance.
		if (params.getThroughputConfig().getSuccessUtilLow() != null
				&& !params.getThroughputConfig().getSuccessUtilLow().isEmpty()) {
			successUtilLow = Integer.parseInt(params.getThroughputConfig().getSuccessUtilLow());
			successRangeLow = (maxTheoriticalThroughput * ((float) successUtilLow / 100));
		}

		if (params.getThroughputConfig().getSuccessUtilHigh() != null
				&& !params.getThroughputConfig().getSuccessUtilHigh().isEmpty()) {
			successUtilHigh = Integer.parseInt(params.getThroughputConfig().getSuccessUtilHigh());
			successRangeHigh = (maxTheoriticalThroughput * ((float) successUtilHigh / 100));
		}

		throughputShowPassFail = params.getThroughputConfig()
				.getShowPassFail();

		boolean testPass = true;
		boolean frameSizePass = true;
		int row = 0;
		for (Integer frameSize : framesL) {
			String testName = SubTests.THROUGHPUT.toString() + "Size"
					+ String.valueOf(frameSize);
			outProgress(testName, FrameSizeTestStatus.TESTING.toString());
			frameSizePass = true;

			sendControllerStatus();

			totalFramesSent = 0;
			totalFramesRecvd = 0;
			twoSecondIterCount = 0;
			fullIterCount = 0;

			ipEncapLen = Utils.getIpEncapLength(frameSize.intValue());

			payLoadFixedFrameLength = ipEncapLen - networkOverHead;

			// setup the frame length.
			encapIpLength = payLoadFixedFrameLength;

			localFrameLen = Utils.getLocalFrameLength(frameSize.intValue(),
					svlanId, cvlanId);
			remoteFrameLen = Utils.getRemoteFrameLength(frameSize.intValue(),
					remoteVlanTagCount);
			// Frames per second at the full subscribed rate: 100,000,000 bps over 1000-byte frames
			// gives 12,500.
			int localMaxFrameRate = (int) (subscribedRate / (localFrameLen * 8f));
			int remoteMaxFrameRate = (int) (subscribedRate / (remoteFrameLen * 8f));

			// at this point we need to decide on what utili and framerate to
			// try

			float startLocalUtil = Utils.getLocalUtil(startRemoteUtil,
					frameSize.intValue(), svlanId, cvlanId, remoteVlanTagCount);
			float xmitUtil = startLocalUtil;
			float requestRate = (float) (subscribedRate * xmitUtil / 100);

			if (requestRate > allowedRate) { // check
												// permitted
												// rates
				// replace by max possible
				xmitUtil = 100;

				startRemoteUtil = (int) Utils.getRemoteUtil(xmitUtil,
						frameSize.intValue(), svlanId, cvlanId,
						remoteVlanTagCount);

			}

			int highRemoteUtil = startRemoteUtil;
			int currentRemoteUtil = highRemoteUtil;
			int lowRemoteUtil = 0;
			// Utilization floor for 100,000 bps, converted to remote, raised by 1 and capped at
			// 100.
			float lowestAllowedLocalUtil = (float) ((float) 100 * lowestAllowedXmitRate / subscribedRate);
			int lowestAllowedRemoteUtil = Math
					.min((int) (Utils.getRemoteUtil(lowestAllowedLocalUtil,
							frameSize, svlanId, cvlanId, remoteVlanTagCount)) + 1, 100);

			// short search iterations first
			int tempduration = 2;

			twoSecondIterCount = 0;
			fullIterCount = 0;

			boolean foundStartingPoint = false;
			boolean hitBottom = false;
			int startingPointUtil = currentRemoteUtil;

			// Binary search between lowRemoteUtil (last pass, initially 0) and highRemoteUtil
			// (last fail). From 100: a fail at 100 sets high to 100 and tries 50, a pass at 50
			// sets low to 50 and tries 75, and a fail at 75 tries 62. It ends when high and low
			// differ by 1 or less. hitBottom lets the search try the floor once rather than skip
			// below it.
			while ((highRemoteUtil - lowRemoteUtil) > 1
					&& currentRemoteUtil >= lowestAllowedRemoteUtil) { // difference
																		// of
																		// 2
																		// or
																		// more

				twoSecondIterCount++;
				boolean result = setupAndGo(currentRemoteUtil, tempduration,
						frameSize.intValue(), svlanId, cvlanId,
						remoteVlanTagCount, subscribedRate, localMaxFrameRate,
						remoteMaxFrameRate, localFrameLen, remoteFrameLen,
						false);

				if (result) {
					foundStartingPoint = true;
					startingPointUtil = currentRemoteUtil;
					lowRemoteUtil = currentRemoteUtil;
					currentRemoteUtil += ((highRemoteUtil - currentRemoteUtil) / 2);
				} else {
					highRemoteUtil = currentRemoteUtil;
					currentRemoteUtil = lowRemoteUtil
							+ ((currentRemoteUtil - lowRemoteUtil) / 2);

					if (currentRemoteUtil < lowestAllowedRemoteUtil
							&& !hitBottom) {
						currentRemoteUtil = lowestAllowedRemoteUtil;
						hitBottom = true; // so that we can get to the bottom but
											// not run forever
					}
				}

			}

			hitBottom = false;
			boolean foundThroughput = false;

			// now if we found a place to go get a full time run at this spot
			if (foundStartingPoint) {
				// Full trials start from the last passing search point and step down by 1 until
				// one passes or the floor is passed. The floor itself gets one try through
				// hitBottom.
				currentRemoteUtil = startingPointUtil;
				while (!foundThroughput
						&& currentRemoteUtil >= lowestAllowedRemoteUtil) {
					fullIterCount++;
					foundThroughput = setupAndGo(currentRemoteUtil, duration,
							frameSize.intValue(), svlanId, cvlanId,
							remoteVlanTagCount, subscribedRate,
							localMaxFrameRate, remoteMaxFrameRate,
							localFrameLen, remoteFrameLen, true);

					if (!foundThroughput && --currentRemoteUtil < lowestAllowedRemoteUtil
							&& !hitBottom) {
						currentRemoteUtil = lowestAllowedRemoteUtil;
						hitBottom = true;
					}
				}
			}

			// Now do the checks for granularity, we might want to increase the
			// Granulariry
			if (!foundThroughput) {
				// we didnt find it so it's 0
				currentRemoteUtil = 0;
			} else if (currentRemoteUtil < startUtil) { // started low!
				// Refinement runs only when accuracyFactor is below 1, since factor starts at 1
				// and is divided by 10 each round. Each round tries up to nine short steps upward
				// from the last success, stopping at the first failure, then verifies lastSuccess
				// with full-duration trials.
				int lastSuccess = currentRemoteUtil;
				int utilToTest = currentRemoteUtil;
				float factor = 1;

				while (factor > accuracyFactor) {
					int startingUtil = utilToTest;
					factor = factor / 10;// first time through will put .1 in
											// there
					boolean success = true;
					for (int loopCount = 0; success && loopCount < 9; loopCount++) {
						utilToTest += (int) factor; // will round down
						twoSecondIterCount++;

						success = setupAndGo(utilToTest, 1, frameSize.intValue(),
								svlanId, cvlanId, remoteVlanTagCount,
								subscribedRate, localMaxFrameRate,
								remoteMaxFrameRate, localFrameLen,
								remoteFrameLen, false);
						if (success)
							lastSuccess = utilToTest;
					} // end loop up to 9 steps

					utilToTest = lastSuccess;
					success = false;
					while (success == false && utilToTest != startingUtil) {
						fullIterCount++;
						success = setupAndGo(utilToTest, duration,
								frameSize.intValue(), svlanId, cvlanId,
								remoteVlanTagCount, subscribedRate,
								localMaxFrameRate, remoteMaxFrameRate,
								localFrameLen, remoteFrameLen, true);
						if (success)
							lastSuccess = utilToTest;
					}

					utilToTest = lastSuccess;
				}

				// now reset to last good value
				currentRemoteUtil = lastSuccess;
			} // end of granularity

			infoLog.info("Thruput finished for frameSize "
					+ String.valueOf(frameSize.intValue()));

			// Replaces this frame size's 100% seed added while parsing. The latency test reads
			// this list by index.
			thruputResultsUtil.set(row++, currentRemoteUtil);
			// A value outside the success bounds fails the size only when pass/fail display is on;
			// otherwise it is just recorded.
			if (currentRemoteUtil < successUtilLow && throughputShowPassFail) {
				testPass = false;
				frameSizePass = false;
				infoLog.info("Util less than minimum, throughput failed for "
						+ Integer.toString(frameSize.intValue()) + " frameSize");
			} else if (currentRemoteUtil > successUtilHigh && throughputShowPassFail) {
				testPass = false;
				frameSizePass = false;
				infoLog.info("Util more than maximum, throughput failed for "
						+ Integer.toString(frameSize.intValue()) + " frameSize");
			}
			if (!frameSizePass) {
				thruputResult = "fail";
			}
			outProgress(testName, !frameSizePass ? FrameSizeTestStatus.FAILED
					.toString() : FrameSizeTestStatus.PASSED.toString());
			// Pause of 2 s between frame sizes.
			Thread.sleep(2 * oneSecMillis);
		}
		// Final results
		thruputFinalResultsUpdate();

		return testPass;
	}

	/**
	 * Sends 2 s of traffic at 100% with the smallest frame size before any measured trial, then
	 * stops, cleans up and waits 1 s. An interrupt during that last wait is swallowed, while one
	 * during the first sleep propagates.
	 */
	private void primeThePumps() throws WorkflowAbortedException,
			InterruptedException {
		infoLog.info("PrimeThePumps() IN");
		int frameSize = minimumFrameSize;
		double burstSize = 0.0;
		int xmitUtil = 100;

		controller.start(this, frameSize, burstSize, maxPhysicalLineRate,
				localVlanCount, remoteVlanCount, xmitUtil);
		Thread.sleep(oneSecMillis * 2);
		controller.stopTraffic();
		controller.stop(false);
		controller.cleanUp();
		try {
			Thread.sleep(oneSecMillis);
		} catch (InterruptedException e) {
		}
		infoLog.info("PrimeThePumps() OUT");
	}

	/**
	 * A secondary instance only marks itself ABORTED. Otherwise traffic is stopped and cleaned up
	 * when a controller exists.
	 */
	@Override
	protected void myAbort() throws InterruptedException,
			WorkflowAbortedException {
		infoLog.info("myAbort() IN");
		if (isSecondary) {
			infoLog.info("myAbort(), isSecondary=true");
			setState(WorkflowState.State.ABORTED);
			return;
		}
		if (controller != null) {
			controller.stop(true);
			controller.cleanUp();
		}
		infoLog.info("myAbort() OUT");
	}

	/**
	 * A secondary instance only marks itself STOPPED. Otherwise the stored results object is
	 * cleared.
	 */
	@Override
	protected void myClear() {
		infoLog.info("myClear() IN");
		if (isSecondary) {
			infoLog.info("myClear(), isSecondary=true");
			setState(WorkflowState.State.STOPPED);
			return;
		}
		results.clear();
		infoLog.info("myClear() OUT");
	}

}
