package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush SDK's TagAliasCallback: told the outcome of setAlias (0 = kept). */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
