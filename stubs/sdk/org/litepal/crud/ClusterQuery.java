// A small working replacement of LitePal's ClusterQuery (not LitePal itself): the query DataSupport.where starts.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
	private final String[] conditions;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	/** The records of modelClass that match the conditions. */
	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.find(modelClass, conditions);
	}

	/** How many records of modelClass match the conditions. */
	public int count(Class<?> modelClass) {
		return DataSupport.count(modelClass, conditions);
	}
}
