// Stand-in for the host's web condition API, written for this project from its callers: not the host's library.
package com.atlassian.plugin.web;

import java.util.Map;

public interface Condition
{
    void init(Map<String, String> params);

    boolean shouldDisplay(Map<String, Object> context);
}
