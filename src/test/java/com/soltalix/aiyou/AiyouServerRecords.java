package com.soltalix.aiyou;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Picks a user's records of one type out of a server table. */
final class AiyouServerRecords {
	static List<Map<String, Object>> where(List<Map<String, Object>> records, String userId, String type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : records) {
			if (userId.equals(String.valueOf(record.get("userId"))) && (type == null || type.equals(String.valueOf(record.get("type"))))) {
				out.add(record);
			}
		}
		return out;
	}
}
