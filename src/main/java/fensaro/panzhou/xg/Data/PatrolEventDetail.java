/*
 * Wraps a single PatrolEventResult under the GetEventResult field.
 */
package fensaro.panzhou.xg.Data;

/**
 * 事件详细
 */
public class PatrolEventDetail {

    public PatrolEventResult GetEventResult;
}
