package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * A relationship that goes through a map entity (RelationShipEntity): its column map joins the
 * declaring entity to the map entity, the peer relationship (PeerRelation, a relationship of the
 * map entity) joins the map entity to the other side. The repository resolves both names.
 */
public class ManyToManyRelationShip extends RelationShip {

	private String relationShipEntityName;
	private String peerRelationName;
	private Entity relationShipEntity;
	private RelationShip peerRelation;

	public ManyToManyRelationShip(String entityName, YFCElement element) {
		super(entityName, element, false);
		relationShipEntityName = element.getAttribute("RelationShipEntity");
		peerRelationName = element.getAttribute("PeerRelation");
	}

	public String getRelationShipEntityName() { return relationShipEntityName; }
	public String getPeerRelationName() { return peerRelationName; }

	public Entity getRelationShipEntity() { return relationShipEntity; }
	public void setRelationShipEntity(Entity e) { this.relationShipEntity = e; }
	public RelationShip getPeerRelation() { return peerRelation; }
	public void setPeerRelation(RelationShip rs) { this.peerRelation = rs; }
}
