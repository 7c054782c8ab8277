package com.torlanix.ms.sequencer;

import com.torlanix.lib.common.EnableTorlanixConfigs;
import com.torlanix.lib.common.rest.GlobalResponseWrapper;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

/**
 * Scans every package under com.torlanix, but registers neither GlobalResponseWrapper nor any subtype
 * of it.
 */
@ComponentScan(basePackages = "com.torlanix", excludeFilters = 
{ @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = GlobalResponseWrapper.class) })
@EnableTorlanixConfigs
public class AppConfig {

}
