package com.lanravo.model;

import java.math.BigDecimal;

/**
 * The server's answer to a heartbeat score.
 */
public class Heartbeat {
    public String id;
    public BigDecimal score;
    public String reportedAt;
}
