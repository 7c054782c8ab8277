package com.torlanix.lib.common.rest;

/**
 * Stand-in for the maker's shared REST response wrapper, which is not served by any registry.
 * AppConfig only names this type to keep it out of component scanning, so it holds nothing.
 */
public class GlobalResponseWrapper {
}
