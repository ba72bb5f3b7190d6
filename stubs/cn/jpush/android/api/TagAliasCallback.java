package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push service's answer to setAliasAndTags (see JPushInterface).
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
