package com.library.net.bean;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * The ad configuration (ad/getByConfigId, element 0): an "id" and sections of switches and
 * numbers, {"<section>": {"<key>": "<value>"}}, read by ad.AdConfigReader.
 */
public class TaskConfigBean extends LinkedHashMap<String, JsonElement> {
}
