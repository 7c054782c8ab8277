/*
 * Builds the transfer objects sent to the test engine for one L1 BERT test from a user
 * L1BertTestConfig: DS1 signal configurations, loop up/down, error inject and clear-stats actions,
 * and the DCS circuit. Construction fills default frame and pattern and the shared loop-device
 * table; the getters then build each object on first use and return the cached one later. Frame,
 * pattern, bit pattern and the CRC flag are instance fields shared by the builders, so the order
 * of calls matters: a DELAY pattern only selects CRC injection if getDs1TestConfigurations() runs
 * before getDs1InjectErrorAction().
 */
package com.torlanix.ms.sequencer.workflow.l1bert;

import java.util.HashMap;
import java.util.Map;

import jdsu.vts.shared.transferobjects.EngineL1BertDcsCircuit;
import jdsu.vts.shared.transferobjects.EngineL1BertDs1Action;
import jdsu.vts.shared.transferobjects.EngineL1BertDs1Configuration;
import jdsu.vts.shared.transferobjects.L1BertTestConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestConfiguration
{

    private static final Logger log = LoggerFactory.getLogger(TestConfiguration.class);

    private L1BertTestConfig l1BertTestConfig;// object encapsulates user
                                              // selected workflow parameter values

    protected EngineL1BertDs1Configuration[] ds1TestConfigurations = null;// contains
                                                                          // the
                                                                          // DS1
                                                                          // configuration
                                                                          // values
                                                                          // to
                                                                          // be
                                                                          // set
                                                                          // on
                                                                          // the
                                                                          // ML1000CTE

    protected EngineL1BertDs1Action ds1LoopAction = null;// contains the DS1
                                                         // loop values to be
                                                         // set on the ML1000CTE

    protected EngineL1BertDs1Action ds1InjectErrorAction = null;// contains the
                                                                // DS1
                                                                // InjectError
                                                                // values to be
                                                                // set on the
                                                                // ML1000CTE

    protected EngineL1BertDs1Action ds1ClearStatsAction = null;// contains the
                                                               // DS1
                                                               // ClearStats
                                                               // values to be
                                                               // set on the
                                                               // ML1000CTE

    protected EngineL1BertDcsCircuit dcsCircuit;

    /**
     * Base DS1 number; configuration i gets ds1No + i, so set it before the first configuration
     * build, because later builds are served from the cache.
     */
    private int ds1No = 0;
    private String frame = null;
    private String pattern = null;
    private String bitPattern = null;
    /**
     * Set only when a TEST-mode build sees the DELAY pattern; it picks CRC errors in
     * getDs1InjectErrorAction().
     */
    private Boolean useDs1InjectCrcError = false;
    /**
     * Stays true unless the constructor taking a config copies the config's flag.
     */
    private boolean suppressLoopCommands = true;

    // mapping for loop device loops
    protected static Map<L1BertTestConfig.Loop, Map<String, String>> loopDeviceMap = null;

    /**
     * Leaves the user config null, so setTestConfig() must be called before any configuration or
     * loop getter, which read it.
     */
    public TestConfiguration()
    {
        initialize();
    }

    public TestConfiguration(L1BertTestConfig l1BertTestConfig)
    {
        initialize();
        log.info("Constructor: l1BertTestConfig=" + l1BertTestConfig);

        this.l1BertTestConfig = l1BertTestConfig;

        // The circuit AID becomes the DCS circuit's seldigroup; a later setDcsCircuit() replaces
        // the whole object.
        dcsCircuit.setSeldigroup(l1BertTestConfig.getCircuitAID());
        setSuppressLoopCommands(l1BertTestConfig.getSuppressLoopCommands());
    }

    public void setDs1(int ds1No)
    {
        this.ds1No = ds1No;
    }

    public int getDs1()
    {
        return ds1No;
    }

    public EngineL1BertDs1Configuration[] getDs1TestConfigurations()
    {
        log.info("getDs1TestConfigurations() IN");
        // Built once; later changes to ds1No or the config do not reach the cached array.
        if (ds1TestConfigurations == null) {
            getDs1SignalConfigurations(false);
        }
        log.info("getDs1TestConfigurations() OUT");
        return ds1TestConfigurations;
    }

    public EngineL1BertDs1Configuration[] getDs1IdleConfigurations()
    {
        log.info("getDs1IdleConfigurations() IN");
        // Rebuilds every call into a separate array, so the cached test configurations are kept.
        EngineL1BertDs1Configuration[] savedTestConfigurations = ds1TestConfigurations;
        ds1TestConfigurations = null;
        EngineL1BertDs1Configuration[] idleConfigurations = getDs1SignalConfigurations(true);
        // The idle build has also reset the frame and pattern fields to the defaults, and those
        // values stay in place for any later first test build outside TEST mode.
        ds1TestConfigurations = savedTestConfigurations;

        log.info("getDs1IdleConfigurations() OUT");
        return idleConfigurations;
    }

    

    private EngineL1BertDs1Configuration[] getDs1SignalConfigurations(Boolean idleCondition)
    {
        log.info("getDs1SignalConfigurations() IN");
        // Outside TEST mode and not idle, the frame and pattern keep their current values, which
        // are the defaults unless a previous build changed them.
        L1BertTestConfig.Mode mode = l1BertTestConfig.getMode();
        log.debug("getDs1SignalConfigurations: mode=" + mode);

        // check idle condition
        if (idleCondition) {
            // use the default pattern and frame
            setDefaultPattern();
            setDefaultFrame();
        } else if (mode == L1BertTestConfig.Mode.TEST) {
            frame = Utils.getFrameNameForEngine(l1BertTestConfig.getFrame());
            log.debug("getDs1SignalConfigurations: frame=" + frame);
            pattern = Utils.getPatternNameForEngine(l1BertTestConfig.getPattern());
            log.debug("getDs1SignalConfigurations: pattern=" + pattern);
            // DELAY only sets the CRC flag and BIT_USER only fetches the user pattern; other
            // patterns leave both untouched.
            if (l1BertTestConfig.getPattern() == L1BertTestConfig.PatternType.DELAY) {
                useDs1InjectCrcError = true;
            } else if (l1BertTestConfig.getPattern() == L1BertTestConfig.PatternType.BIT_USER) {
                bitPattern = l1BertTestConfig.getUserPattern();
                log.debug("getDs1SignalConfigurations: bitPattern=" + bitPattern);
            }
        }

        // get number of ds1s to configure
        int configCount = mode == L1BertTestConfig.Mode.MONITOR ? 2 : 1;
        // MONITOR mode configures two consecutive DS1s, every other mode one; e.g. ds1No 5 in
        // MONITOR gives DS1 5 and DS1 6.
        log.debug("getDs1SignalConfigurations: configCount=" + configCount);

        // return array of configuration objects for each DS1 - Tx pattern, Rx
        // pattern and frame
        if (ds1TestConfigurations == null) {
            // Callers null the field first, so this creates a fresh array; each element is then
            // replaced with a new object.
            ds1TestConfigurations = new EngineL1BertDs1Configuration[configCount];
        }
        for (int i = 0; i < configCount; i++) {
            ds1TestConfigurations[i] = new EngineL1BertDs1Configuration();
            ds1TestConfigurations[i].setDs1(ds1No + i);
            ds1TestConfigurations[i].setTx_frame(frame);
            ds1TestConfigurations[i].setRx_frame(frame);
            ds1TestConfigurations[i].setTx_pattern(pattern);
            ds1TestConfigurations[i].setRx_pattern(pattern);
            // The bit pattern is written only when the pattern in use is BIT_USER, including the
            // idle default.
            if (Utils.getPatternNameForEngine(L1BertTestConfig.PatternType.BIT_USER).equals(pattern)
                    && bitPattern != null) {
                ds1TestConfigurations[i].setTx_bit_pattern(bitPattern);
                ds1TestConfigurations[i].setRx_bit_pattern(bitPattern);
            }
        }

        log.info("getDs1SignalConfigurations() OUT");
        return ds1TestConfigurations;
    }

    /**
     * Both loop getters return the same cached action object, so getting loop_down changes the
     * action seen through a loop_up reference already held.
     */
    public EngineL1BertDs1Action getDs1LoopUpAction()
    {
        getDs1LoopAction();
        ds1LoopAction.setAction("loop_up");
        return ds1LoopAction;
    }

    public EngineL1BertDs1Action getDs1LoopDownAction()
    {
        getDs1LoopAction();
        ds1LoopAction.setAction("loop_down");
        return ds1LoopAction;
    }

    private void getDs1LoopAction()
    {
        log.info("getDs1LoopAction() IN");
        //build in default mapping for Loopdevices
        if (ds1LoopAction == null) {

            // The action is built once from the loop setting at first call; UNKNOWN and USER
            // return early and leave the object only partly filled.
            ds1LoopAction = new EngineL1BertDs1Action();

            log.debug("getDs1LoopAction: LoopDevice=" + l1BertTestConfig.getLoop().getValue());

            // An UNKNOWN loop yields an action with no type or code, and it stays that way because
            // the object is cached.
            if (l1BertTestConfig.getLoop() == L1BertTestConfig.Loop.UNKNOWN) {
                log.info("getDs1LoopAction: invalid LoopDevice=" + l1BertTestConfig.getLoop().getValue());
                return;
            }

            // user defined loop code
            if (l1BertTestConfig.getLoop() == L1BertTestConfig.Loop.USER) {
                // A USER loop sends type USER with the user's code and ignores the table.
                String userLoop = l1BertTestConfig.getUserLoop();

                log.info("getDs1LoopAction: userLoop=" + userLoop);
                ds1LoopAction.setType("USER");
                ds1LoopAction.setCode(userLoop);
                return;
            }
            //look up the values for this loop
            Map<String, String> loopConfigs = loopDeviceMap.get(l1BertTestConfig.getLoop());
            
            //parse loopConfig-> action mapping
            for (Map.Entry<String, String> entry : loopConfigs.entrySet()) {
                log.debug("getDs1LoopAction: " + entry.getKey() + "=" + entry.getValue());

                // Each key sets a different field, so the unordered HashMap iteration gives the
                // same result; keys outside the five listed are only logged.
                switch (entry.getKey()) {
                    case "type":
                        ds1LoopAction.setType(entry.getValue());
                        break;
                    case "code":
                        ds1LoopAction.setCode(entry.getValue());
                        break;
                    case "model":
                        ds1LoopAction.setModel(entry.getValue());
                        break;
                    case "codetype":
                        ds1LoopAction.setCodetype(entry.getValue());
                        break;
                    case "address":
                        ds1LoopAction.setAddress(entry.getValue());
                        break;
                    default:
                        log.error("setDs1Action: Invalid values name="+entry.getKey(),", value=" + entry.getValue());
                }
            }
        }

        log.info("getDs1LoopAction() OUT");
    }

    public EngineL1BertDs1Action getDs1InjectErrorAction()
    {
        // Chooses CRC or bit errors once, from the flag at the first call; a later DELAY build
        // does not switch an action already built.
        if (ds1InjectErrorAction == null) {
            ds1InjectErrorAction = new EngineL1BertDs1Action();
            if (useDs1InjectCrcError) {
                setDs1CrcErrorAction();
            } else {
                setDs1BitsErrorAction();
            }
        }
        return ds1InjectErrorAction;
    }

    /**
     * Needs ds1InjectErrorAction to exist, which getDs1InjectErrorAction() guarantees; asks for
     * multiple BERT bit errors, quantity 5.
     */
    public void setDs1BitsErrorAction()
    {
        ds1InjectErrorAction.setAction("inject_error");
        ds1InjectErrorAction.setType("Bert");
        ds1InjectErrorAction.setMode("MULTIPLE");
        ds1InjectErrorAction.setQuantity(5);
    }

    /**
     * Same precondition as setDs1BitsErrorAction(); only action and type are set, so mode and
     * quantity keep their defaults.
     */
    public void setDs1CrcErrorAction()
    {
        ds1InjectErrorAction.setAction("inject_error");
        ds1InjectErrorAction.setType("Crc");
    }

    public EngineL1BertDs1Action getDs1ClearStatsAction()
    {
        // Built once and holds only the clear_stats action, so every call returns the same object.
        if (ds1ClearStatsAction == null) {
            ds1ClearStatsAction = new EngineL1BertDs1Action();
            ds1ClearStatsAction.setAction("clear_stats");
        }
        return ds1ClearStatsAction;
    }

    public EngineL1BertDcsCircuit getDcsCircuit()
    {
        return dcsCircuit;
    }

    public void setDcsCircuit(EngineL1BertDcsCircuit dcsCircuit)
    {
        this.dcsCircuit = dcsCircuit;
    }

    public L1BertTestConfig getTestConfig()
    {
        return l1BertTestConfig;
    }

    public void setTestConfig(L1BertTestConfig testConfig)
    {
        this.l1BertTestConfig = testConfig;
    }

    private void initialize()
    {
        // Each instance gets its own empty circuit, while the loop table below is static and
        // shared.
        dcsCircuit = new EngineL1BertDcsCircuit();

        // set the Frame and Pattern values to be used to default values
        setDefaultPattern();
        setDefaultFrame();


        //init LoopDEviceMap
        if (loopDeviceMap == null) {
            // Filled only by the first instance constructed; later instances reuse the same table,
            // so changes to it affect every instance.
            loopDeviceMap = new HashMap<L1BertTestConfig.Loop, Map<String, String>>();
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "CSU");
            params.put("code", "ESFLINE");
            loopDeviceMap.put(L1BertTestConfig.Loop.CSU_ESF_LINE, params);

            params = new HashMap<String, String>();
            params.put("type", "NIU");
            params.put("code", "ESFNET");
            loopDeviceMap.put(L1BertTestConfig.Loop.NIU_ESF_NET, params);

            params = new HashMap<String, String>();
            params.put("type", "CSU");
            params.put("code", "ESFPAYLOAD");
            loopDeviceMap.put(L1BertTestConfig.Loop.CSU_ESF_PAY, params);

            params = new HashMap<String, String>();
            params.put("type", "CSU");
            params.put("code", "BASICCSU");
            loopDeviceMap.put(L1BertTestConfig.Loop.CSU, params);

            params = new HashMap<String, String>();
            params.put("type", "NIU");
            params.put("code", "FAC1");
            loopDeviceMap.put(L1BertTestConfig.Loop.NIU_FAC1, params);

            params = new HashMap<String, String>();
            params.put("type", "NIU");
            params.put("code", "FAC2");
            loopDeviceMap.put(L1BertTestConfig.Loop.NIU_FAC2, params);

            params = new HashMap<String, String>();
            params.put("type", "NIU");
            params.put("code", "FAC3");
            loopDeviceMap.put(L1BertTestConfig.Loop.NIU_FAC3, params);

            params = new HashMap<String, String>();
            params.put("type", "HDSL");
            params.put("model", "GHRU");
            loopDeviceMap.put(L1BertTestConfig.Loop.HDSL_HRU, params);

            params = new HashMap<String, String>();
            params.put("type", "HDSL");
            params.put("model", "GHLU");
            loopDeviceMap.put(L1BertTestConfig.Loop.HDSL_HLU, params);

            params = new HashMap<String, String>();
            params.put("type", "HDSL");
            params.put("model", "GHDU");
            params.put("address", "1");
            loopDeviceMap.put(L1BertTestConfig.Loop.HDSL_HDU1, params);

            params = new HashMap<String, String>();
            params.put("type", "HDSL");
            params.put("model", "GHDU");
            params.put("address", "2");
            loopDeviceMap.put(L1BertTestConfig.Loop.HDSL_HDU2, params);

            params = new HashMap<String, String>();
            params.put("type", "HDSL");
            params.put("model", "HTUR");
            params.put("codetype", "LONG");
            loopDeviceMap.put(L1BertTestConfig.Loop.HDSL_HTU_R, params);

            params = new HashMap<String, String>();
            params.put("type", "HDSL");
            params.put("model", "HTUC");
            params.put("codetype", "LONG");
            loopDeviceMap.put(L1BertTestConfig.Loop.HDSL_HTU_C, params);

            params = new HashMap<String, String>();
            params.put("type", "HDSL");
            params.put("model", "HRE");
            params.put("address", "1");
            params.put("codetype", "LONG");
            loopDeviceMap.put(L1BertTestConfig.Loop.HDSL_HRE1, params);

            params = new HashMap<String, String>();
            params.put("type", "HDSL");
            params.put("model", "HRE");
            params.put("address", "2");
            params.put("codetype", "LONG");
            loopDeviceMap.put(L1BertTestConfig.Loop.HDSL_HRE2, params);
        }
    }

    private void setDefaultPattern()
    {
        // "X1C" selects the BIT_USER pattern with bit pattern 00011100, "111" selects all ones,
        // and any other value logs an error and falls back to all ones.
        String defaultPattern = Utils.getDefaultPattern();
        if (defaultPattern.equals("X1C")) {
            pattern = Utils.getPatternNameForEngine(L1BertTestConfig.PatternType.BIT_USER);
            bitPattern = "00011100";
        } else if (defaultPattern.equals("111")) {
            // This branch leaves bitPattern unchanged, so a bit pattern set earlier stays in the
            // field; the build only writes it when the pattern is BIT_USER.
            pattern = Utils.getPatternNameForEngine(L1BertTestConfig.PatternType.ALL_ONES);
        } else {
            log.error("Unknown default pattern="+defaultPattern+", use All ones");
            pattern = Utils.getPatternNameForEngine(L1BertTestConfig.PatternType.ALL_ONES);
        }
    }

    private void setDefaultFrame()
    {
        // The configured framing is lower-cased; only "d4" is mapped to the D4 enum value, and any
        // other text goes to Frame.forValue unchanged.
        String defaultFraming = Utils.getDefaultFraming().toLowerCase();
        if (defaultFraming.equals("d4")) {
            defaultFraming = L1BertTestConfig.Frame.D4.getValue();
        }
        L1BertTestConfig.Frame defaultFrame = L1BertTestConfig.Frame.forValue(defaultFraming);
        frame = Utils.getFrameNameForEngine(defaultFrame);
    }

    /*
     * @return suppressLoopCommands
     */
    public boolean getSuppressLoopCommands()
    {
        // True by default; only the constructor taking a config changes it, from that config.
        return suppressLoopCommands;
    }

    /*
     * @param suppressLoopCommands
     */
    private void setSuppressLoopCommands(boolean suppressLoopCommands)
    {
        this.suppressLoopCommands = suppressLoopCommands;
    }
}
