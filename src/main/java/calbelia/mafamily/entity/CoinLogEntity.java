package calbelia.mafamily.entity;

/**
 * One entry of the coin log.
 */
public class CoinLogEntity {
}
