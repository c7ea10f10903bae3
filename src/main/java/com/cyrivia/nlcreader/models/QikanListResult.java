/*
 * Response wrapper: periodical list, total count and update time.
 */
package com.cyrivia.nlcreader.models;

import java.util.Date;
import java.util.List;

public class QikanListResult {
    public List<Qikan> items;
    public long totalResult;
    public Date updateTime;

}
