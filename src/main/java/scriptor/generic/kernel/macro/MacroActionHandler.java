package scriptor.generic.kernel.macro;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.ParametersHandler;
import scriptor.generic.kernel.internal.Semantic;
import scriptor.generic.kernel.internal.SemanticUtils;

/**
 * An action called on a receiver, with its parameters in call order and the line it appears on.
 */
public class MacroActionHandler implements IMacroActionParameter {


	//the text before the action
	private String receiverName;
	
	//the action used on the state
	private ParametersHandler handler;
	
	//The list of actions called as parameter of a macro
	private List actionCalls;
	
	//le numéro de ligne
	private int lineNumber;


	public MacroActionHandler(String receiverName, ParametersHandler handler, int lineNumber) {
		this.receiverName = receiverName;
		this.handler = handler;
		this.lineNumber = lineNumber;
	}

	
	public int getLineNumber() {
		return lineNumber;
	}


	public ParametersHandler getHandler() {
		return handler;
	}
	
	
	/**
	 * Name plus parameter count; this is the key used to look up semantics.
	 */
	public ManageableAction.Signature getSignature() {
		return new ManageableAction.Signature(handler.getName(), getActionParams().size());
	}
	
	
	/**
	 * Retourne l'action complète appellée par cet handler, avec le(s) receiver(s) explicites
	 */
	public List<ManageableAction.Signature> getCalledSignatures() {
		List<ManageableAction.Signature> result = new ArrayList<ManageableAction.Signature>();
		
		// Only the first semantic whose callable roles all point at MacroActionCall parameters is
		// used; a MacroActionCallN has no signature and does not count. If none fits, an empty
		// list is returned.
		List<Semantic> semanticList = SemanticUtils.INSTANCE.getSemantic(getReceiverName(), getSignature());

		Semantic semantic = null;
		if (semanticList != null) {
			for (Semantic aSemantic : semanticList) {
				//cas où la sémantique s'applique: tous les paramètres doivent être des MacroActionCall
				semantic = aSemantic;
				int index = 0;
				while (index>-1) {
					Semantic.CallableRole role = aSemantic.findCallableRole(index);
					if (role==null) {
						index = -1;
						continue;
					}
					Object object = getActionParams().get(role.getIndex());
					if (!(object instanceof MacroActionCall) || object instanceof MacroActionCallN) {
						semantic = null;
						break;
					} else {
						index = role.getIndex() + 1;
					}
				}
				
				//on devrait avoir trouvé une seule sémantique qui couvre tout, donc boucle est finie
				if (semantic!=null) {
					break;
				}
			}
		}
		
		//on a trouvé une sémantique qui correspond
		if (semantic!=null) { 
			Semantic.CallableRole role = semantic.findCallableRole(0);
			ManageableAction.Signature previousCallable = null;
			while (role!=null) {
				//target (ex: si current.getSon(), créer le signature getSon() appellé sur current)
				String target = null;
				// -1 means the role has no explicit target parameter. The target call's own
				// signature is listed before the call it targets.
				int targetIndex = role.getTargetIndex();
				if (targetIndex>-1) {
					IMacroActionParameter param = (IMacroActionParameter)getActionParams().get(targetIndex);
					target = param.getActionName();
					
					if (param instanceof MacroActionCall && !(param instanceof MacroActionCallN)) {
						result.add(((MacroActionCall)param).getSignature());
					}
				}
				
				// Only the first callable role of a handler on "current" gets "current" as its
				// implicit target.
				if (target==null && "current".equals(receiverName) && role.getIndex()==0) {
					target = receiverName;
				}
				
				//puis le signature lui même
				IMacroActionParameter param = (IMacroActionParameter)getActionParams().get(role.getIndex());
				if (param instanceof MacroActionCall) {
					ManageableAction.Signature signature = ((MacroActionCall)param).getSignature();
					
					if (target!=null) {
						signature.setTarget(new ManageableAction.Signature(target));
					} else if (semantic.isChainedCalls() && previousCallable!=null) {
						signature.setTarget(previousCallable);
					}
					
					result.add(signature);
					previousCallable = signature;
				}
							
				//le prochain callable role
				role = semantic.findCallableRole(role.getIndex() + 1);
			}
			return result;
		} 
		
		return result;
	}


	public String getReceiverName() {
		return receiverName;
	}


	/**
	 * Only the "manager" and "current" receivers are resolvable.
	 */
	public boolean canBeResolved() {
		if ("manager".equals(getReceiverName()) || "current".equals(getReceiverName())) { 
			return true;
		} else {
			return false;
		}
	}



	public void addActionParam(IMacroActionParameter actionCall) {
		getActionParams().add(actionCall);
	}

	
	/**
	 * The list is created lazily and returned live; addActionParam and callers add to this same
	 * list.
	 */
	public List getActionParams() {
		if (actionCalls == null) {
			actionCalls = new ArrayList();
		}
		return actionCalls;
	}
	


	//#ifdef JAVADOC
	/**
	 * @see java.lang.Object#toString()
	 */
	//#endif
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		if (getReceiverName() != null) {
			buffer.append(getReceiverName() + ".");
		}
		if (getHandler() != null) {
			buffer.append(getHandler().getName());
		}
		buffer.append(getActionParams());
		return buffer.toString();
	}


	//#ifdef JAVADOC
	/**
	 * @see scriptor.generic.kernel.macro.IMacroActionParameter#getActionName()
	 */
	//#endif
	public String getActionName() {
		return getHandler().getName();
	}


	//#ifdef JAVADOC
	/**
	 * @see java.lang.Object#hashCode()
	 */
	//#endif
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + getActionParams().hashCode();
		result = PRIME * result + ((handler == null) ? 0 : handler.hashCode());
		// The line number is part of identity, so the same call on two lines gives two distinct
		// handlers.
		result = PRIME * result + lineNumber;
		result = PRIME * result + ((receiverName == null) ? 0 : receiverName.hashCode());
		return result;
	}


	//#ifdef JAVADOC
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	//#endif
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final MacroActionHandler other = (MacroActionHandler) obj;
		if (!getActionParams().equals(other.getActionParams()))
			return false;
		if (handler == null) {
			if (other.handler != null)
				return false;
		} else if (!handler.equals(other.handler))
			return false;
		if (lineNumber != other.lineNumber)
			return false;
		if (receiverName == null) {
			if (other.receiverName != null)
				return false;
		} else if (!receiverName.equals(other.receiverName))
			return false;
		return true;
	}
	
	

}
