package com.brilevex.common.model;

/**
 * Base of the stored models. It is the event models' base under the name the model package
 * imports: Serializable, and toString adds nothing to a subclass's text.
 */
public class BaseModel extends com.brilevex.motioncamera.communication.ordermodel.myEvent.BaseModel {
}
