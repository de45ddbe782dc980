package com.cisco.util;

/**
 * Place holder for all the reason codes used
 */
public interface ReasonCodes {

  /**
   * Codes count down from 32767 (0x7fff). The second group below reuses the same numbers, for
   * example CONNECTION_DOWN and CONN_DOWN are both 32765, so a value alone does not identify one
   * constant.
   */
  int AGT_RELOGON                                =   32767; // 0x7fff
  int CLOSE_CAD                                  =   32766; // 0x7ffe
  int CONN_DOWN                                  =   32765; // 0x7ffd
  int CRS_FAILURE                                =   32764; // 0x7ffc
  int AGT_RNA                                    =   32763; // 0x7ffb
  int AGT_OFFHOOK                                =   32762; // 0x7ffa
  int AGT_NON_ICD                                =   32761; // 0x7ff9
  int AGT_LOGON                                  =   32760; // 0x7ff8
  int PHONE_DOWN                                 =   32759; // 0x7ff7
  int WORK_TIMER_EXP                             =   32758; // 0x7ff6
  int CM_FAILOVER                                =   32757; // 0x7ff5
  int PHONE_UP                                   =   32756; // 0x7ff4
  int CALL_ENDED                                 =   32755; // 0x7ff3
  int DEVICE_RESTRICTED_REASONCODE               =   32754; // 0x7ff2
  int LINE_RESTRICTED_REASONCODE                 =   32753; // 0x7ff1
  int CANCEL_RESERVATION                         =   32752; // 0x7ff0
  int AGENT_SKIPS                                =   32751; // 0x7fef
  int ICD_EXTENSION_CHANGED                      =   32750; // 0x7fee
  /**
   * These two are out of numeric order. 32742 is taken by AGT_SEC_LINE_OFFHOOK, and 32744 and
   * 32743 by the second group.
   */
  int ICD_EXTENSION_CONFLICT                     =   32741; // 0x7fe5
  int AGENT_LOGOFF_DURING_LOGIN                  =   32740; // 0x7fe4
  int CANCEL_FEATURE                             =   32749; // 0x7fed
  int AGENT_DELETED                              =   32748; // 0x7fec
  int AGENT_RESERVED_OUTBOUND                    =   32747; // 0x7feb
  int AGENT_RESERVED_OUTBOUND_DIRECTPREVIEW      =   32746; // 0x7fea
  int OUTBOUND_WORK_REASONCODE                   =   32745; // 0x7fe9

  /**
   * These values overlap the codes above and are told apart only by context. No value here may
   * exceed 32767.
   */
  int CONNECTION_DOWN = 32765;
  int CCX_FAILURE = 32764;
  int CHAT_CONTACT_NOT_ACCEPTED =32763;
  int GROUP_CHAT_CONTACT_DECLINED = 32766;
  int GROUP_CHAT_CONTACT_LEAVE = 32762;
  int LOGIN = 32760;
  int MEDIA_HANDLER_FAILURE = 32757;
  int CONTACT_ENDED = 32755;
  int NON_CHAT_AGENT =32750;
  int COMMON_STATE_CHANGE_ON_CONTACT_ALLOCATION  =   32749; 
  int CCX_MASTERSHIP_CHANGE= 32744 ;
  int EMAIL_CONTACT_NOT_ACCEPTED =32743 ;
  int AGT_SEC_LINE_OFFHOOK =32742;

  /**
   * The maximum value for the reason codes in normal cases; the codes
   * above it are reserved.
   */
  int MAX_REASONCODE = 32567;
}
