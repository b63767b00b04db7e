/*
 * Plain data holder for one contest, filled by NetService.getContest from the server's JSON
 * answer.
 */
package com.elvimex.model;

import org.joda.time.LocalDate;

/**
 * A photo contest: it runs from the start of startDate to the end of endDate.
 */
public class Contest {
    public long id;
    public String shortDescription;
    public LocalDate startDate;
    public LocalDate endDate;
}
