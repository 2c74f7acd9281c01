package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * The user's PDD identity submission.
 */
public class PDDAuth implements Serializable {
}
