package com.sp.model.response;

/**
 * Stand-in for the payment SDK's pay-type answer (answer of "/msg/getUserPayType"): the stand-in
 * SDK offers no pay type, so the answer carries none.
 */
public class GetPayTypeResponse {
}
