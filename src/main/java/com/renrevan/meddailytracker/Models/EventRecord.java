/*
 * Holds one record's readings as public boxed fields that all start null; it has no table schema
 * or constructor of its own.
 */
package com.renrevan.meddailytracker.Models;

import java.util.Date;

public class EventRecord {
    public Integer slide_id = null;
    public Integer record_number = null;
    public Double med_distance = null;
    public Double leg_length = null;
    public Double thigh_length = null;
    public Double theta = null;
    public Double checksum = null;
    public Integer device_status = null;
    public Date date = null;
}
