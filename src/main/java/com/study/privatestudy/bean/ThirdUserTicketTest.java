package com.study.privatestudy.bean;

/** The same login answer, parsed a second time for data.userDo.isConvertVip. */
public class ThirdUserTicketTest extends ThirdUserTicket {
}
