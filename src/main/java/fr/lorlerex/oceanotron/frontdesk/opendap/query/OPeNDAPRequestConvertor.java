/*
 * Turns the OPeNDAP constraint expression of one request into a QueryVO holding id criteria,
 * projected parameter names, spatio-temporal criteria and measured-value criteria. toQueryVO first
 * removes an "_id=" clause from the expression, then scans the rest with a token regex. A
 * delimiter-driven state machine splits the tokens into a projection list and "name operator
 * value" selections. Each name is resolved against the request's ServerDDS and rewritten by the
 * static transcode helpers from FD syntax to VO syntax. The transcode steps run in a fixed order:
 * spatio-temporal axes, then prefix, then suffix.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.query;

import fr.lorlerex.oceanotron.frontdesk.MessagesFrontdesk;
import fr.lorlerex.oceanotron.frontdesk.common.RequestConvertor;
import fr.lorlerex.oceanotron.frontdesk.common.Resources;
import fr.lorlerex.oceanotron.manager.dataset.DataSetType;
import fr.lorlerex.oceanotron.util.CollectionUtil;
import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.util.SpatioTemporalCriteriaParser;
import fr.lorlerex.oceanotron.valueObject.query.CriteriaSetVO;
import fr.lorlerex.oceanotron.valueObject.query.Operator;
import fr.lorlerex.oceanotron.valueObject.query.OperatorHelper;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;
import fr.lorlerex.oceanotron.valueObject.utils.CodeVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opendap.dap.BaseType;
import opendap.dap.NoSuchVariableException;
import opendap.dap.Server.ServerDDS;
import opendap.servlet.ReqState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance wraps one request and its DDS and is driven through toQueryVO, while the public
 * static transcode helpers only read the static tables and Resources.
 */
public class OPeNDAPRequestConvertor implements RequestConvertor {

  /** Commons Logger for this class */
  private static Log                       logger                   = LogFactory.getLog(OPeNDAPRequestConvertor.class);
  /**
   * Used to resolve bare names to long names, to find the DAP type of a selection value and to
   * spot top-level or response_metadata variables in a projection.
   */
  private ServerDDS                        dds;
  private ReqState                         rq;
  /**
   * Re-read from the request at the start of each toQueryVO call, then shortened by
   * extractIdCriteriaFromReq, so the state machine only sees the text without the id clause.
   */
  String                                   expression;

  /**
   * ATT_PROJ follows a projected name ending in a comma, and END_ATT_PROJ follows the last
   * projected name. ATT_CONST follows a name ending in an operator, and VALUE_CONST follows a
   * selection value.
   */
  private enum STATE {
    START, ATT_PROJ, END_ATT_PROJ, ATT_CONST, VALUE_CONST, END, ERROR
  };

  /**
   * Keyed by every delimiter the token regex can yield, with "$" standing for end of input; each
   * value gives the next state for every current state.
   */
  private static final Map<String, STATE[]> transition;
  /**
   * Both depth and pres map to the z code; being a HashMap, its key order in
   * getFDSpatioTempTranscoding is unspecified.
   */
  private static final Map<String, String>  axisTranscoding;
  /**
   * FD names that transcodePrefix places directly under "feature." rather than
   * "feature.attribute.".
   */
  private static final List<String>         coreAttributes;

  private static final String               CRITERIA_SEPARATOR       = ".";
  private static final String               LOCATION                 = "location";
  private static final String               ATTRIBUTES               = "attributes";
  private static final String               LOCATION_ATTRIBUTES      = "location"+CRITERIA_SEPARATOR+ATTRIBUTES;
  private static final String               RESPONSE_METADATA        = "response_metadata";

  static {
    Map<String, STATE[]> trans = new HashMap<String, STATE[]>();
    // A comma only continues a projection list; once a selection has started it is refused.
    trans.put(",", new STATE[] { STATE.ATT_PROJ, STATE.ATT_PROJ, STATE.ERROR, STATE.ERROR, STATE.ERROR, STATE.END });
    // "&" closes the projection list, or after an operator marks the element it follows as the
    // selection value, as "1" in "a=1&b<2".
    trans.put("&", new STATE[] { STATE.END_ATT_PROJ, STATE.END_ATT_PROJ, STATE.ERROR, STATE.VALUE_CONST, STATE.ERROR, STATE.END });
    // End of input closes a projection or supplies the last selection value; after a complete
    // value it moves to END.
    trans.put("$", new STATE[] { STATE.END_ATT_PROJ, STATE.END_ATT_PROJ, STATE.END, STATE.VALUE_CONST, STATE.END, STATE.END });
    // Refused only straight after a comma-separated name, so "x,y=1" fails while "x&y=1" starts a
    // selection on y.
    STATE[] tOperator = { STATE.ATT_CONST, STATE.ERROR, STATE.ATT_CONST, STATE.ATT_CONST, STATE.ATT_CONST, STATE.END }; // = != < > <= >=
    trans.put(Operator.EQUAL.getSYMBOL(), tOperator);
    trans.put(Operator.NOT_EQUAL.getSYMBOL(), tOperator);
    trans.put(Operator.LESS.getSYMBOL(), tOperator);
    trans.put(Operator.GREATER.getSYMBOL(), tOperator);
    trans.put(Operator.LESS_EQUAL.getSYMBOL(), tOperator);
    trans.put(Operator.GREATER_EQUAL.getSYMBOL(), tOperator);
    transition = Collections.unmodifiableMap(trans);

    Map<String, String> axisTrans = new HashMap<>();
    axisTrans.put("lon", CodeVO.spatioTempCode.x.toString());
    axisTrans.put("lat", CodeVO.spatioTempCode.y.toString());
    axisTrans.put("depth", CodeVO.spatioTempCode.z.toString());
    axisTrans.put("pres", CodeVO.spatioTempCode.z.toString());
    axisTrans.put("time", CodeVO.spatioTempCode.t.toString());
    axisTranscoding = Collections.unmodifiableMap(axisTrans);

    List<String> coreAtts = new ArrayList<>();
    coreAtts.add(LOCATION + CRITERIA_SEPARATOR + "_id");
    coreAtts.add(LOCATION + CRITERIA_SEPARATOR + "x");
    coreAtts.add(LOCATION + CRITERIA_SEPARATOR + "y");
    coreAtts.add(LOCATION + CRITERIA_SEPARATOR + "z");
    coreAtts.add(LOCATION + CRITERIA_SEPARATOR + "t");
    coreAtts.add(LOCATION_ATTRIBUTES + CRITERIA_SEPARATOR + "name");
    coreAtts.add(LOCATION_ATTRIBUTES + CRITERIA_SEPARATOR + "description");
    coreAtts.add(LOCATION_ATTRIBUTES + CRITERIA_SEPARATOR + "platform_number");
    coreAtts.add(LOCATION_ATTRIBUTES + CRITERIA_SEPARATOR + "list_param");
    coreAttributes = Collections.unmodifiableList(coreAtts);
  }

  public OPeNDAPRequestConvertor(ReqState req, ServerDDS dds) {
    super();
    this.dds = dds;
    this.rq = req;
  }

  @Override
  public QueryVO toQueryVO() {
    try {
      QueryVO query = new QueryVO();
      expression = rq.getConstraintExpression();
      if (logger.isDebugEnabled()) {
        logger.debug("Requête expression : " + expression);
      }

      if (expression != null) {
        List<String> idCriteria = extractIdCriteriaFromReq();
        if (logger.isDebugEnabled()) {
          logger.debug("Requête expression modifiée : " + expression);
        }
        List<String> selectedParametersCriteria = new ArrayList<String>();
        List<CriteriaSetVO> spatioTemporalCriteria = new ArrayList<CriteriaSetVO>();
        List<CriteriaSetVO> valueMesuresCriteria = new ArrayList<CriteriaSetVO>();

        STATE state = STATE.START;
        // Each match is an element plus the delimiter right after it, with two-character operators
        // listed first so "<=" is not split. The trailing empty alternative gives an empty group 2
        // at end of input, and characters fitting neither part are skipped by find. For example,
        // "a=1&b<2" yields (a,=), (1,&), (b,<) and (2,"").
        Pattern p = Pattern.compile("([a-zA-Z0-9_\"\\-\\+\\[\\]:\\;\\.]+)(,|&|!=|<=|>=|=|<|>|$)");
        Matcher m = p.matcher(expression);
        CriteriaSetVO criteriaSetVO = null;
        // Leaf name of the current selection attribute, kept so VALUE_CONST can ask the DDS for
        // its type.
        String attribName = "";

        // Set when a projected name is a top-level DDS variable or a response_metadata child; the
        // projection list is then emptied after parsing.
        boolean isAllProjected = false;

        // Tokens left after END are ignored.
        while (m.find() && state != STATE.END) {
          String elem = m.group(1);
          // The empty end-of-input delimiter is turned into "$" so it finds its row in the
          // transition map.
          String delim = (m.group(2).trim().length() > 0) ? m.group(2) : "$";
          if (logger.isDebugEnabled()) {
            logger.debug("delim : " + delim);
            logger.debug("etat : " + state);
            logger.debug("element : " + elem);

          }

          // Each transition array is indexed by the ordinal of the current state, so its columns
          // follow the enum order START, ATT_PROJ, END_ATT_PROJ, ATT_CONST, VALUE_CONST, END.
          // Reordering the enum or the array entries silently changes the grammar. ERROR has no
          // column: the expression is refused as soon as it is reached.
          state = transition.get(delim)[state.ordinal()];

          switch (state) {
          case ERROR:
            // The message carries the offending element and delimiter together, such as "y=".
            throw new IllegalStateException(MessagesFrontdesk.getString("OPeNDAPRequestConvertor.badConstraint", elem + delim));
          case ATT_PROJ:
            if (isSequenceOrStructure(elem) || isResponseMetadata(elem)) {
              isAllProjected = true;
            }
            // Bare names are first replaced by their DDS long name, so that the transcoding can
            // see their full dotted path.
            selectedParametersCriteria.add(transcode(getLongName(elem)));
            break;
          // Handled like ATT_PROJ, since it is the last name of the projection list.
          case END_ATT_PROJ:
            if (isSequenceOrStructure(elem) || isResponseMetadata(elem)) {
              isAllProjected = true;
            }
            selectedParametersCriteria.add(transcode(getLongName(elem)));
            break;
          case VALUE_CONST:
            // The grammar reaches VALUE_CONST only from ATT_CONST, so criteriaSetVO and attribName
            // are already set here; an unknown name throws NoSuchVariableException, caught at the
            // end of the method.
            BaseType baseType = dds.getVariable(attribName);
            if (logger.isDebugEnabled()) {
              logger.debug("attribName : " + attribName);
            }
            // DAP String values lose one pair of surrounding quotes, so "\"abc\"" becomes abc. Any
            // other type is parsed as a double, and a non-numeric value throws
            // NumberFormatException, which this method does not catch.
            if ("String".equals(baseType.getTypeName())) {
              if (elem.startsWith("\"") && elem.endsWith("\"")) {
                elem = elem.substring(1, elem.length() - 1);
              }
              criteriaSetVO.setValue(elem);
            } else {
              criteriaSetVO.setValue(Double.parseDouble(elem));
            }
            if (logger.isDebugEnabled()) {
              logger.debug("Name : " + criteriaSetVO.getCriteriaName() + " isLongitude : " + isLongitude(criteriaSetVO.getCriteriaName()));
            }
            // Matches the VO names transcode gives longitudes; for example "location.lon" becomes
            // "feature.x".
            if (isLongitude(criteriaSetVO.getCriteriaName())) {
              Double x = (Double) criteriaSetVO.getValue();
              x = LonLatPositionConverter.convertTo180(x);
              criteriaSetVO.setValue(x);
            }
            boolean isSpatioTemporal = criteriaSetVO.isSpatioTemporalCriteria();
            if (logger.isDebugEnabled()) {
              logger.debug("isSpatioTemporal : " + criteriaSetVO.getCriteriaName() + " -> " + isSpatioTemporal);
            }
            // The criteria object itself tells whether it is spatio-temporal, which decides which
            // list it joins.
            if (isSpatioTemporal) {
              spatioTemporalCriteria.add(criteriaSetVO);
            } else {
              valueMesuresCriteria.add(criteriaSetVO);
            }
            break;
          case ATT_CONST:
            // With "location.a.temp<", attribName becomes temp and the criteria gets the
            // transcoded name and operator "<". A second operator in a row replaces this criteria.
            String tab[] = elem.split("\\.");
            attribName = tab[tab.length - 1];
            criteriaSetVO = operatorTreatment(transcode(getLongName(elem)), delim);
            break;
          }
        }

        // An emptied list is what is stored when a whole variable or response metadata was
        // projected.
        if (isAllProjected) {
          selectedParametersCriteria.clear();
        }
        query.setIdCriteria(idCriteria);
        query.setSelectedParametersCriteria(selectedParametersCriteria);

        // The list returned by the parser replaces the collected spatio-temporal criteria before
        // it is stored.
        SpatioTemporalCriteriaParser lonCriteriaParser = new SpatioTemporalCriteriaParser(spatioTemporalCriteria);
        spatioTemporalCriteria = lonCriteriaParser.getSpatioTemporalCriteriaAfterCheck();

        query.setSpatiotemporalCriteria(spatioTemporalCriteria);
        query.setValuesMeasuresCriteria(valueMesuresCriteria);
      }
      // Also reached when the expression is null, in which case the query keeps what QueryVO was
      // built with.
      if (logger.isDebugEnabled()) {
        logger.debug("selectedParametersCriteria.size() = " + query.getSelectedParametersCriteria().size());
        logger.debug("spatiotemporalCriteria.size() = " + query.getSpatiotemporalCriteria().size());
        logger.debug("valuesMeasuresCriteria.size() = " + query.getValuesMeasuresCriteria().size());
      }
      return query;
    }

    catch (NoSuchVariableException e) {
      if (logger.isErrorEnabled()) {
        logger.error(e.getMessage());
      }
      throw new IllegalStateException(e);
    }
  }

  /**
   * Reads ids written as "&_id={1,2}" and splits the brace contents on commas with
   * CollectionUtil.stringToList.
   */
  private List<String> extractIdCriteriaFromReqOld(String expression) {
    List<String> idCriteria = new ArrayList<String>();
    if (expression != null) {
      Pattern pattern = Pattern.compile("&_id=\\{(.*?)\\}");
      Matcher match = pattern.matcher(expression);
      if (match.find()) {
        idCriteria.addAll(CollectionUtil.stringToList(match.group(1), ","));
      }
    }
    return idCriteria;
  }

  private String getIdCriteriaRegExp() {
    // Matches an "&" or "?", a word, "._id", an operator and a run of digits with optional commas,
    // as in "&location._id=12,15".
    return "(&|\\?)\\w*\\._id(=|<|>)((\\d,?)*)";
  }

  private List<String> extractIdCriteriaFromReq() {
    List<String> idCriteria = new ArrayList<String>();
    String operator = "";
    if (expression != null) {
      Pattern pattern = Pattern.compile(getIdCriteriaRegExp());
      Matcher match = pattern.matcher(expression);
      // Only the first id clause is looked at.
      if (match.find()) {

        operator = match.group(2);

        // Only "=" is consumed; with "<" or ">" the clause stays in the expression and is parsed
        // later as an ordinary selection.
        if (operator.equals(Operator.EQUAL.getSYMBOL())) {
          idCriteria.addAll(CollectionUtil.stringToList(match.group(3), ","));
          // This must run before the state machine; for example, "x&location._id=12,15&t>0"
          // becomes "x&t>0" and gives ids from "12,15". String.replace removes every identical
          // copy of the clause.
          expression = expression.replace(match.group(0), "");
        } else {
          logger.debug("ID criteria not found in: " + expression);
        }
      }
    }
    return idCriteria;
  }

  private CriteriaSetVO operatorTreatment(String variable, String operator) {
    CriteriaSetVO criteriaSetVO = new CriteriaSetVO();
    // The symbol is one the token regex captured, mapped back to its Operator.
    criteriaSetVO.setOperator(OperatorHelper.fromSymbol(operator));
    criteriaSetVO.setCriteriaName(variable);
    return criteriaSetVO;
  }

  /**
   * Tells whether a criteria name designates a longitude.
   * 
   * @param criteriaName is the attribute name
   * @return <tt>true</tt> is the attribute carries some longitude
   */
  private boolean isLongitude(String criteriaName) {
    return criteriaName.equals("feature.x") || criteriaName.equals("feature.record.x.value");
  }

  private static boolean isDataSetVariable(String variable) {
    // A name without dots, a two-part response_metadata name, or any name CodeVO reports as a
    // dataset attribute counts as dataset-level; for example, "title" becomes "dataset.title".
    String[] varTokens = variable.split("\\" + CRITERIA_SEPARATOR);
    boolean isFDVariable = varTokens.length == 1 || (variable.startsWith(RESPONSE_METADATA) && varTokens.length == 2);
    boolean isVOVariable = CodeVO.isDatasetAttributeType(variable);
    return isFDVariable || isVOVariable;
  }

  private static boolean isFeatureCoreVariable(String variable) {
    // A name is core if it is listed in coreAttributes, or if CodeVO sees it as a core attribute
    // that is neither metadata nor a record.
    boolean isFDVariable = coreAttributes.contains(variable);
    boolean isVOVariable = CodeVO.isFeatureCoreAttributeType(variable) && !CodeVO.isFeatureMetadataAttributeType(variable)
        && !CodeVO.isRecordType(variable);
    return isFDVariable || isVOVariable;
  }

  private static boolean isFeatureMetaVariable(String variable) {
    String[] varTokens = variable.split("\\"+CRITERIA_SEPARATOR);
    // Non-core names of the form "location.foo" or "location.attributes.foo" are feature metadata;
    // "location.x" is excluded because it is core.
    boolean isFDVariable = !coreAttributes.contains(variable)
        && ((variable.startsWith(LOCATION) && varTokens.length == 2) || (variable.startsWith(LOCATION_ATTRIBUTES) && varTokens.length == 3));
    boolean isVOVariable = CodeVO.isFeatureMetadataAttributeType(variable);
    return isFDVariable || isVOVariable;
  }

  private static boolean isRecordVariable(String variable) {
    String[] varTokens = variable.split("\\.");
    boolean isFDVariable = false;
    // FD record names have exactly three parts, "location", a DataSetType value and the leaf; VO
    // names qualify by their "feature.record." prefix alone.
    for (String type : DataSetType.valuesList()) {
      isFDVariable = variable.startsWith(LOCATION + "." + type) && varTokens.length == 3;
      if (isFDVariable) {
        break;
      }
    }
    boolean isVOVariable = variable.startsWith("feature.record.");
    return isFDVariable || isVOVariable;
  }

  private static boolean isMetadata(String variable) {
    // True when the name ends with any FD or VO flag key.
    return getFDFlagTranscoding(variable) != null || getVOFlagTranscoding(variable) != null;
  }

  private boolean isSequenceOrStructure(String variable) {
    // Compares the name only with the names of the DDS top-level variables, so a dotted path never
    // matches here.
    Enumeration<?> vars = dds.getVariables();
    while (vars.hasMoreElements()) {
      String type = ((BaseType) vars.nextElement()).getName();
      if (variable.equals(type)) {
        return true;
      }
    }
    return false;
  }

  private boolean isResponseMetadata(String variable) {
    if (logger.isDebugEnabled()) {
      logger.debug("Nom de la variable : " + variable);
    }
    BaseType var = null;

    // Only the last dotted segment is looked up, after removing a "[start:stride:stop]" slice; for
    // example, "response_metadata.foo[0:1:9]" is looked up as foo.
    String varName = variable.substring(variable.lastIndexOf(".") + 1);

    Pattern pattern = Pattern.compile("\\[[0-9]+:[0-9]+:[0-9]+\\]");
    Matcher match = pattern.matcher(varName);
    // Si la partie "[x:x:x]" est présente, on la supprime pour rechercher dans le dds
    if (match.find()) {
      varName = varName.substring(0, match.start());
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Nom de la variable transformée : " + varName);
    }
    try {
      var = dds.getVariable(varName);
    } catch (NoSuchVariableException e) {
      if (logger.isWarnEnabled()) {
        logger.warn(MessagesFrontdesk.getString("OPeNDAPRequestConvertor.varNotFoundInDds", varName));
      }
      return false;
    }
    // The match is decided by the direct parent's name, ignoring case.
    if (var.getParent().getName().equalsIgnoreCase(RESPONSE_METADATA)) {
      if (logger.isDebugEnabled()) {
        logger.debug("...est une response_metadata");
      }
      return true;
    } else {
      if (logger.isDebugEnabled()) {
        logger.debug("...n'est pas une response_metadata");
      }
      return false;
    }
  }

  private String getLongName(String variable) {
    if (logger.isDebugEnabled()) {
      logger.debug("Nom de la variable : " + variable);
    }
    // Only names without a dot are resolved in the DDS, and a name the DDS lacks is returned as
    // given after a warning.
    String[] varTokens = variable.split("\\.");
    if (varTokens.length == 1) {
      BaseType var = null;
      String varName = variable;
      try {
        var = dds.getVariable(varName);
      } catch (NoSuchVariableException e) {
        if (logger.isWarnEnabled()) {
          logger.warn(MessagesFrontdesk.getString("OPeNDAPRequestConvertor.varNotFoundInDds", varName));
        }
        return variable;
      }
      if (logger.isDebugEnabled()) {
        logger.debug("Nom long de la variable : " + var.getLongName());
      }
      return var.getLongName();
    } else {
      return variable;
    }
  }

  /**
   * Finds the longest VO metadata flag key the variable ends with.
   * 
   * @param variable : TERM TO BE CHECKED
   * @return the matching key, null otherwise
   */
  public static String getVOFlagTranscoding(String variable) {
    String res = null;
    for (String key : Resources.getVOFlagTranscodingKeys()) {
      // The longest key that ends the name wins, and among keys of equal length the first one seen
      // stays. With keys "qc" and "_qc", "temp_qc" gives "_qc".
      if (variable.endsWith(key) && (res == null || key.length() > res.length())) {
        res = key;
      }
    }
    return res;
  }

  /**
   * Finds the longest FD metadata flag key the variable ends with.
   * 
   * @param variable : TERM TO BE CHECKED
   * @return the matching key, null otherwise
   */
  public static String getFDFlagTranscoding(String variable) {
    String res = null;
    // Same longest-suffix rule, over the FD flag keys.
    for (String key : Resources.getFDFlagTranscodingKeys()) {
      if (variable.endsWith(key) && (res == null || key.length() > res.length())) {
        res = key;
      }
    }
    return res;
  }

  /**
   * Finds the longest VO feature key the variable ends with.
   * 
   * @param variable : TERM TO BE CHECKED
   * @return the matching key, null otherwise
   */
  public static String getVOFeatureTranscoding(String variable) {
    String res = null;
    // Same longest-suffix rule, over the VO feature keys.
    for (String key : Resources.getVOFeatureTranscodingKeys()) {
      if (variable.endsWith(key) && (res == null || key.length() > res.length())) {
        res = key;
      }
    }
    return res;
  }

  /**
   * Finds the longest FD feature key the variable ends with.
   * 
   * @param variable : TERM TO BE CHECKED
   * @return the matching key, null otherwise
   */
  public static String getFDFeatureTranscoding(String variable) {
    String res = null;
    // Same longest-suffix rule, over the FD feature keys.
    for (String key : Resources.getFDFeatureTranscodingKeys()) {
      if (variable.endsWith(key) && (res == null || key.length() > res.length())) {
        res = key;
      }
    }
    return res;
  }

  /**
   * Checks if variable is an "axis" variable in FD
   * 
   * @param variable : SRC FORMAT TERM TO BE TRANSCODED ( ! WITHOUT VO/FD SINTAX PREFIX ! )
   * @return src format code if found null otherwise
   */
  public static String getFDSpatioTempTranscoding(String variable) {
    String[] varTokens = variable.split("\\.");
    // A key matches in three cases: as the start of the leaf of "location.<type>.leaf", as the end
    // of any name, or as a "key_" start such as "lon_min". The first key matched in HashMap order
    // is returned.
    for (String key : axisTranscoding.keySet()) {
      // check axes on dataset position
      if ((varTokens.length == 3 && DataSetType.valuesList().contains(varTokens[1]) && varTokens[2].startsWith(key))
      // check axes on variable
          || variable.endsWith(key)
          // check axes on projection
          || variable.startsWith(key + "_")) {
        return key;
      }
    }
    return null;
  }

  /**
   * Transcodes variable names. Transcodes spatiotemporal axes, adds VO
   * syntax (prefix) and deals with metadata flags (suffix)
   * 
   * @param variable : TERM TO BE TRANSCODED ( ! WITHOUT VO/FD SINTAX PREFIX ! )
   */
  public static String transcode(String variable) {
    if (logger.isDebugEnabled()) {
      logger.debug("Variable avant transcodage : " + variable);
    }
    String res = new String(variable);
    // The order matters, because prefix classification tests the already axis-renamed name against
    // coreAttributes, such as "location.x".
    res = transcodeSpatioTemp(res);
    res = transcodePrefix(res);
    res = transcodeSuffix(res);
    if (logger.isDebugEnabled()) {
      logger.debug("Variable après transcodage : " + res);
    }
    return res;
  }

  /**
   * Transcodes spatiotemporal axes from FD syntax to VO.
   * 
   * @param variable : SOURCE TERM TO BE TRANSCODED ( ! WITHOUT VO/FD SYNTAX PREFIX ! )
   * @return TARGET TERM
   */
  public static String transcodeSpatioTemp(String variable) {
    if (logger.isDebugEnabled()) {
      logger.debug("Variable avant transcodage des paramètres spatiotemporels : " + variable);
    }
    String res = new String(variable);

    if (getFDSpatioTempTranscoding(variable) != null) {
      String nameFrom = getFDSpatioTempTranscoding(variable);
      String nameTo = axisTranscoding.get(nameFrom);
      // Only the last occurrence is renamed; for example, "lon_min" becomes the x code followed by
      // "_min".
      int nameIndex = variable.lastIndexOf(nameFrom);
      res = variable.substring(0, nameIndex) + variable.substring(nameIndex).replace(nameFrom, nameTo);
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Variable après transcodage des paramètres spatiotemporels : " + res);
    }
    return res;
  }

  /**
   * Transcodes prefix variable names
   * 
   * @param variable : SOURCE TERM TO BE TRANSCODED ( ! WITHOUT VO/FD SINTAX PREFIX ! )
   * @return TERM : INTERMEDIATE TARGET ( WITH VO SYNTAX PREFIX BUT WITHOUT TRG SYNTAX SUFFIX-TERM)
   */
  public static String transcodePrefix(String variable) {
    if (logger.isDebugEnabled()) {
      logger.debug("Variable avant transcodage du préfixe : " + variable);
    }
    StringBuffer res = new StringBuffer();
    // Checked in a fixed order, so any name without dots is treated as a dataset name before the
    // other kinds are tried.
    if (isDataSetVariable(variable)) {
      res.append("dataset.");
    } else if (isFeatureCoreVariable(variable)) {
      res.append("feature.");
    } else if (isFeatureMetaVariable(variable)) {
      res.append("feature.attribute.");
    } else if (isRecordVariable(variable)) {
      res.append("feature.record.");
    } else {
      return variable;
    }
    // Only the last segment is kept after the prefix, so "location.a.temp" becomes
    // "feature.record.temp" and "location.foo" becomes "feature.attribute.foo".
    res.append(variable.substring(variable.lastIndexOf(".") + 1));
    if (logger.isDebugEnabled()) {
      logger.debug("Variable après transcodage du préfixe : " + res);
    }
    return res.toString();
  }

  /**
   * Transcodes variable name suffixes : flags and metadata
   * 
   * @param variable : SOURCE TERM TO BE TRANSCODED ( ! WITHOUT VO/FD SYNTAX PREFIX ! )
   * @return TERM : INTERMEDIATE TARGET ( WITH VO SYNTAX PREFIX BUT WITHOUT TRG SYNTAX SUFFIX-TERM)
   */
  public static String transcodeSuffix(String variable) {
    if (logger.isDebugEnabled()) {
      logger.debug("Variable avant transcodage du suffixe : " + variable);
    }
    String res = new String(variable);

    // A feature key replaces the whole end of the name, a flag key becomes "." plus its VO flag,
    // and otherwise a record name gets ".value". So "location.a.lon" ends as
    // "feature.record.x.value".
    if (getFDFeatureTranscoding(variable) != null) {
      String nameFrom = getFDFeatureTranscoding(variable);
      String nameTo = Resources.getVOFeatureTranscoding(nameFrom);
      int nameIndex = variable.lastIndexOf(nameFrom);
      res = variable.substring(0, nameIndex) + nameTo;
    } else if (getFDFlagTranscoding(variable) != null) {
      String flagFrom = getFDFlagTranscoding(variable);
      String flagTo = Resources.getVOFlagTranscoding(flagFrom);
      int flagIndex = variable.lastIndexOf(flagFrom);
      res = variable.substring(0, flagIndex) + "." + flagTo;
    } else if (isRecordVariable(variable)) {
      // This branch is reached only when no feature or flag key ends the name.
      res = variable + '.' + "value";
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Variable après transcodage du suffixe : " + res);
    }
    return res;
  }

  /**
   * Transcodes variable name from VO to FD suffix syntax :
   * flags and metadata.
   * Removes useless part for FD syntax
   * 
   * @param variable : VO SYNTAX TERM TO BE TRANSCODED ( ! WITHOUT FD SYNTAX PREFIX ! )
   * @return TERM : FD active syntax
   */
  public static String transcodeSuffixToFD(String variable) {
    if (logger.isDebugEnabled()) {
      logger.debug("Variable avant transcodage du suffixe (VO2FD) : " + variable);
    }
    String res = new String(variable);

    if (getVOFlagTranscoding(variable) != null) {
      String flagFrom = getVOFlagTranscoding(variable);
      String flagTo = Resources.getFDFlagTranscoding(flagFrom);
      // The VO flag and the one character before it are cut, and the FD flag is then joined on
      // with no separator.
      if (variable.endsWith(flagFrom)) {
        int flagIndex = variable.lastIndexOf(flagFrom) - 1;
        res = variable.substring(0, flagIndex) + flagTo;
      }
    } else if (variable.endsWith("value")) {
      // Here "value" and the character before it are dropped, so "feature.record.temp.value"
      // becomes "feature.record.temp".
      int flagIndex = variable.lastIndexOf("value") - 1;
      res = variable.substring(0, flagIndex);
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Variable après transcodage du suffixe (VO2FD) : " + res);
    }
    return res;
  }

  /**
   * Transcodes variables names without adding the VO prefix : deals with
   * spatiotemporal axes and metadata flags (suffix)
   * 
   * @param variable : TERM TO BE TRANSCODED ( ! WITHOUT VO/FD SINTAX PREFIX ! )
   * @param parentType type of the parent of the variable
   */
  public static String transcode(String variable, String parentType) {
    if (logger.isDebugEnabled()) {
      logger.debug("Variable avant transcodage (sans préfixe) : " + variable);
    }
    String res = new String(variable);
    String tempRes = new String(variable);
    // #1 : transcode SpatioTemp minus location projected var like sth.lon_min
    if (!LOCATION.equals(parentType) && !ATTRIBUTES.equals(parentType) || getFDFeatureTranscoding(variable) == null) {
      // Since && binds tighter than ||, axis renaming is skipped only when the parent is location
      // or attributes and an FD feature key ends the name.
      tempRes = transcodeSpatioTemp(variable);
    }
    // #2  transcode suffix
    res = transcodeSuffix(tempRes);
    // #3  Extra term for dataset syntax
    if (DataSetType.valuesList().contains(parentType) && res.equals(tempRes)) {
      // Under a dataset-type parent, a name the suffix step left unchanged gets ".value", so
      // "temp" becomes "temp.value".
      res += '.' + "value";
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Variable après transcodage (sans préfixe) : " + res);
    }
    return res;
  }

}
