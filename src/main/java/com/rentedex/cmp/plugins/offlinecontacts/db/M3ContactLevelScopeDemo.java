/*
 * Recomputes, for the signed-in user, which parts of an offline contacts directory are visible,
 * and writes the results as flags through DAO calls. The public checkLevelScope keeps only
 * settings for the user's own account that are marked changed. For each such setting it resets the
 * account's level flag to 0, computes organisation visibility (the private checkLevelScope, which
 * for view type 1 first runs checkOrgScope), and then computes key information visibility in
 * checkPhoneAndLevelShow. Most computations write a broad value first and then narrower overrides,
 * so the order of the DAO calls is part of the logic. Lookups build a new OffContactDaoImp per
 * call, while relationship writes go through the single OffRelationDaoImp held by the instance.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db;

import android.content.Context;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineOrgLevel;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineOrgMember;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineOrgUnit;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineRelationship;
import com.rentedex.cmp.plugins.offlinecontacts.entity.AccountSetting;
import com.rentedex.cmp.plugins.offlinecontacts.entity.AccountSettingItem;
import com.rentedex.cmp.plugins.offlinecontacts.entity.CurrentUser;
import com.rentedex.cmp.plugins.offlinecontacts.entity.SmallMember;
import com.rentedex.uc.utils.CMPLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class M3ContactLevelScopeDemo {
    /**
     * Created once in the constructor and shared by every method that writes relationship or
     * member info flags.
     */
    private OffRelationDaoImp offRelationDaoImp;
    private Context mContext;

    public M3ContactLevelScopeDemo(Context context) {
        // The DatabaseManager singleton is initialized with the given context before the
        // relationship DAO is created.
        DatabaseManager.initializeInstance(context);
        mContext=context;
        offRelationDaoImp=new OffRelationDaoImp();
    }

    /**
     * 重新校验权限，将可见性设置的处理结果写入 Relationship 表
     * @param settingList  全量的设置数据
     * @param init 当前未使用
     * @return 总是返回 true
     */
    public boolean checkLevelScope(List<AccountSetting> settingList,boolean init) {
        // Fetched once, so every setting is compared with this one account id; changed settings of
        // other accounts are skipped.
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        for (AccountSetting item : settingList) {
            AccountSettingItem settingItem = item.getSetting();
            //仅处理当前用户所在单位且可见性设置有变化的数据
            if (userInfo.getAccountID().equals(item.getAccountId()) && item.getChange() == 1 && settingItem != null) {
                //重置单位考虑等级
                updateLevelScope(item.getAccountId(),0);
                //计算单位考虑等级
                checkLevelScope(settingItem,item.getAccountId());
                //计算关键信息
                checkPhoneAndLevelShow(settingItem,item.getAccountId());
            }
        }
        CMPLog.i("权限执行完成");
        return true;
    }

    //"ks":关键信息的可见范围
    //"kt":关键信息（电话、职务属性）的类型
    // "kl":ks为2或3时，对应的范围列表，如：Member|5051114894689423070,Post|555465,Level|654651,Department|7134944653409830502,Account|-7000987293423478057
    private void checkPhoneAndLevelShow(AccountSettingItem setting,String accountId){
        //自己的信息
        CurrentUser currentUser = getCurrentUser();

        // kset selects the rule (1, 2 or 3), and any other value writes nothing; ktype selects
        // which flag pair updateMemberInfoShow receives.
        int kset=setting.getKeyInfoSet();
        int ktype=setting.getKeyInfoType();
        List<String> klist=setting.getKeyInfoList();

        List<String> memberList=new LinkedList<>();
        List<String> departList=new LinkedList<>();
        List<String> levelList=new LinkedList<>();
        List<String> postList=new LinkedList<>();
        List<String> accountList=new LinkedList<>();

        if(klist!=null&&!klist.isEmpty()){
            for (String s:klist) {
                // Each entry must contain a '|', otherwise split[1] throws
                // ArrayIndexOutOfBoundsException; unknown prefixes are dropped. Example:
                // "Post|555465" adds "555465" to postList.
                String[] split = s.split("\\|");
                if("Member".equals(split[0])){
                    memberList.add(split[1]);
                }else if("Department".equals(split[0])){
                    departList.add(split[1]);
                }else if("Level".equals(split[0])){
                    levelList.add(split[1]);
                }else if("Post".equals(split[0])){
                    postList.add(split[1]);
                }else if("Account".equals(split[0])){
                    accountList.add(split[1]);
                }
            }

        }

        // Rule 1 ignores the list and sets the whole account to the ktype's pair: ktype 1 gives
        // (1,1), 2 gives (1,0), 3 gives (0,1).
        if(kset==1){
            if(ktype==1){
                offRelationDaoImp.updateMemberInfoShow(accountId,1,1);
            }else if(ktype==2){
                offRelationDaoImp.updateMemberInfoShow(accountId,1,0);
            }

            // A separate if rather than else-if, but ktype cannot be both 2 and 3, so only one
            // branch runs.
            if(ktype==3){
                offRelationDaoImp.updateMemberInfoShow(accountId,0,1);
            }
        }else if(kset==2){
            if(ktype==1){
                if(accountList.isEmpty()){
                    offRelationDaoImp.updateMemberInfoShow(accountId,1,1);
                    offRelationDaoImp.updateMemberInfoShowByDeparts(accountId,departList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByLevels(accountId,levelList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByMembers(accountId,memberList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByPost(accountId,postList,0,0);
                }else{
                    offRelationDaoImp.updateMemberInfoShow(accountId,0,0);
                }
            }else if(ktype==2){
                if(accountList.isEmpty()){
                    offRelationDaoImp.updateMemberInfoShow(accountId,1,0);
                    offRelationDaoImp.updateMemberInfoShowByDeparts(accountId,departList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByLevels(accountId,levelList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByMembers(accountId,memberList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByPost(accountId,postList,0,0);
                }else{
                    offRelationDaoImp.updateMemberInfoShow(accountId,0,0);
                }
            }

            if(ktype==3){
                if(accountList.isEmpty()){
                    offRelationDaoImp.updateMemberInfoShow(accountId,0,1);
                    offRelationDaoImp.updateMemberInfoShowByDeparts(accountId,departList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByLevels(accountId,levelList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByMembers(accountId,memberList,0,0);
                    offRelationDaoImp.updateMemberInfoShowByPost(accountId,postList,0,0);
                }else{
                    offRelationDaoImp.updateMemberInfoShow(accountId,0,0);
                }
            }
        }else if(kset==3){
            if(ktype==1){
                if(accountList.isEmpty()) {
                    //默认设置，若当前用户在范围内则全部可见
                    offRelationDaoImp.updateMemberInfoShow(accountId,0,0);

                    // Example: kl = ["Department|D1"] and a user in D1 leads to the base write
                    // followed by (1,1) for the whole account; a user outside D1 keeps the base
                    // pair.
                    if(departList.contains(currentUser.getDepartId())||levelList.contains(currentUser.getLevelId())||memberList.contains(currentUser.getId())||postList.contains(currentUser.getPostId())){
                        offRelationDaoImp.updateMemberInfoShow(accountId, 1, 1);
                    }
                }else{
                    offRelationDaoImp.updateMemberInfoShow(accountId, 1, 1);
                }

            }else if(ktype==2){
                if(accountList.isEmpty()) {
                    offRelationDaoImp.updateMemberInfoShow(accountId, 0, 1);
                    if(departList.contains(currentUser.getDepartId())||levelList.contains(currentUser.getLevelId())||memberList.contains(currentUser.getId())||postList.contains(currentUser.getPostId())){
                        offRelationDaoImp.updateMemberInfoShow(accountId, 1, 1);
                    }
                }else{
                    offRelationDaoImp.updateMemberInfoShow(accountId, 1, 1);
                }
            }else if(ktype==3){
                if(accountList.isEmpty()) {
                    offRelationDaoImp.updateMemberInfoShow(accountId, 1, 0);
                    if(departList.contains(currentUser.getDepartId())||levelList.contains(currentUser.getLevelId())||memberList.contains(currentUser.getId())||postList.contains(currentUser.getPostId())){
                        offRelationDaoImp.updateMemberInfoShow(accountId, 1, 1);
                    }
                }else{
                    offRelationDaoImp.updateMemberInfoShow(accountId, 1, 1);
                }
            }
        }
    }

    /**
     * Returns true on every path. View type 1 lets checkOrgScope open items and then writes 0 for
     * the view scope entries. Any other type opens the whole account when one of the user's
     * relationships is named in the view scope. Otherwise it opens the user's departments and the
     * small members whose work scope names the user.
     */
    private boolean checkLevelScope(AccountSettingItem settingItem,String accountId){
        int type=settingItem.getViewSetType();
        CurrentUser user = getCurrentUser();
        if(type==1){
            checkOrgScope(settingItem, accountId, user);
            List<String> viewScope = settingItem.getViewScopeList();
            if(viewScope!=null&&!viewScope.isEmpty()){
                List<String> departL=new LinkedList<>();
                List<String> memberL=new LinkedList<>();
                List<String> postL=new LinkedList<>();
                List<String> leveL=new LinkedList<>();
                //Department|-7082425834243088897,Level|0846891332791950327,Account|-7000987293423478057
                for (String k:viewScope) {
                    // Only Department entries are tested with startsWith and expanded to their
                    // child departments; the other types are substring tests with the prefix
                    // stripped.
                    if(k.startsWith("Department")){
                        String d=k.replace("Department|","");
                        List<String> allDepartChildren = getAllDepartChildren(d,accountId);
                        departL.addAll(allDepartChildren);
                    }else if(k.contains("Member")){
                        memberL.add(k.replace("Member|",""));
                    }else if(k.contains("Level")){
                        leveL.add(k.replace("Level|",""));
                    }else if(k.contains("Post")){
                        postL.add(k.replace("Post|",""));
                    }else if(k.contains("Account")){
                        // An Account entry ends the loop at once: the account's level flag becomes
                        // 0 and nothing collected so far is written.
                        updateLevelScope(accountId, 0);
                        return true;
                    }
                }
                // These writes of 0 follow checkOrgScope's writes of 1, so entries named in the
                // view scope override what checkOrgScope opened.
                offRelationDaoImp.updateRelationByDepartArray(departL,accountId,0);
                offRelationDaoImp.updateRelationByLevelArray(leveL,accountId,0);
                offRelationDaoImp.updateRelationByMembersArray(memberL,accountId,0);
                offRelationDaoImp.updateRelationByPostArray(postL,accountId,0);

            }

        }else{
            List<String> viewScope = settingItem.getViewScopeList();
            // All of the user's relationships in this account; used for the direct match below and
            // again for the department expansion afterwards.
            List<OfflineRelationship> shipList = offRelationDaoImp.getCurrentRelationship(accountId,user.getId());
            if(viewScope!=null&&!viewScope.isEmpty()) {
                //当前用户的任一关系在可见范围内时直接返回
                Iterator<OfflineRelationship> iterator = shipList.iterator();
                while (iterator.hasNext()){
                    OfflineRelationship ship = iterator.next();
                    // Exact string match on "Type|id", so a Department entry matches only a
                    // department the user has a relationship in, not a parent of it.
                    if(viewScope.contains("Department|"+ship.getdId())){
                        updateLevelScope(accountId,1);
                        return true;
                    }
                    if(viewScope.contains("Member|"+ship.getmId())){
                        updateLevelScope(accountId,1);
                        return true;
                    }
                    if(viewScope.contains("Level|"+ship.getlId())){
                        updateLevelScope(accountId,1);
                        return true;
                    }
                    if(viewScope.contains("Post|"+ship.getpId())){
                        updateLevelScope(accountId,1);
                        return true;
                    }
                    if(viewScope.contains("Account|"+ship.getaId())){
                        updateLevelScope(accountId,1);
                        return true;
                    }
                }
            }

            //本单位
            if(user.getAccountId().equals(accountId)){
                if(user.isInsernal()==1){
                    List<String> departs = new ArrayList<>();
                    Set<String> set = new HashSet<>();
                    for (OfflineRelationship ship : shipList) { //一个人可能属于多个部门，去重后汇总
                        List<String> tempd = getAllDepartChildren(ship.getdId(),accountId);
                        set.addAll(tempd);
                    }
                    departs.addAll(set);
                    offRelationDaoImp.updateRelationByDepartArray(departs,accountId,1);
                }else{
                    List<String> depart = new ArrayList<>();
                    depart.add(user.getDepartId());//部门
                    offRelationDaoImp.updateRelationByDepartArray(depart,accountId,1);
                }
            }else{

                // Other account: only users with isInsernal not 0 get their relationship
                // departments and children opened; a value of 0 writes no departments here.
                if(user.isInsernal()!=0){
                    Set<String> dSet=new HashSet<>();
                    //遍历本人兼职的部门及其子部门
                    for (OfflineRelationship ship : shipList) {
                        List<String> childD = getAllDepartChildren(ship.getdId(),accountId);
                        dSet.addAll(childD);
                    }
                    offRelationDaoImp.updateRelationByDepartArray(new ArrayList<>(dSet),accountId,1);
                }
            }

            //小成员：先全部不可见，再将工作范围包含当前用户的设为可见
            List<SmallMember> small =getSmallMember(accountId);
            List<String> needF = new LinkedList<>();
            List<String> idList = new LinkedList<>();
            for (SmallMember m:small) {
                idList.add(m.getId());
                String workscope=m.getWs();
                // Assumes every small member has a non-null ws; entries are comma separated
                // "Type|id" strings.
                String[] wss = workscope.split(",");
                for (String w:wss) {
                    if(w.contains("Department|")){
                        String de=w.replace("Department|","");
                        if(user.isInsernal()!=0){
                            // Children of the user's department are looked up with an empty
                            // account id, once for each Department entry, and only for users with
                            // isInsernal not 0.
                            List<String> chileD = getAllDepartChildren(user.getDepartId(),"");
                            if(chileD.contains(de)){
                                needF.add(m.getId());
                            }
                        }

                    }else if(w.contains("Member|"+user.getId())){
                        needF.add(m.getId());
                    }else if(w.contains("Level|"+user.getLevelId())){
                        needF.add(m.getId());
                    }else if(w.contains("Post|"+user.getPostId())){
                        needF.add(m.getId());
                    }else if(w.contains("Account|"+user.getAccountId())){
                        needF.add(m.getId());
                    }
                }
            }

            // All small members are set to 0 first and the matched ones to 1 afterwards; swapping
            // the two calls would leave every small member at 0.
            offRelationDaoImp.updateRelationByMembersArray(idList,accountId,0);
            offRelationDaoImp.updateRelationByMembersArray(needF,accountId,1);
        }
        return true;
    }

    //根据单位的可见层级计算组织机构的可见范围
    private void checkOrgScope(AccountSettingItem settingItem, String accountId, CurrentUser user) {
        if(user.isInsernal()==1){
            OfflineOrgUnit unit = getAccountByAccountId(accountId);
            if(unit==null) {
                CMPLog.e("单位为空"+accountId);
            }else{
                //获取单位的可见层级
                int scope = unit.getSc();
                // A negative sc opens the whole account without level computation; the small
                // member step below still runs.
                if(scope<0){
                    updateLevelScope(accountId,1);
                }else {
                    OfflineOrgLevel levle = getLevelById(user.getLevelId());
                    if(levle==null){
                        // Returning here also skips the small member step at the end of this
                        // branch.
                        CMPLog.e("level 表中没有当前人员的Levle__",user.getLevelId());
                        return ;
                    }
                    //本单位
                    if(user.getAccountId().equals(accountId)){
                        // Example: user level L = 5 and sc = 2 give maxlev = 3, which
                        // getLevelByScope turns into the level rows whose oIds are set to 1.
                        int maxlev = levle.getL()-scope;
                        List<OfflineOrgLevel> levels = getLevelByScope(accountId, maxlev);
                        List<String> ss=new ArrayList<>(levels.size());
                        for (OfflineOrgLevel s:levels) {
                            ss.add(s.getoId());
                        }
                        offRelationDaoImp.updateRelationByLevelArray(ss,accountId,1);

                        // Unlike the view type 2 path, this expansion runs for every relationship
                        // department of the user and is deduplicated through the set.
                        List<OfflineRelationship> relation = offRelationDaoImp.getCurrentRelationship(accountId, user.getId());  //一个人可能属于多个部门，去重后汇总
                        List<String> childDepart = new ArrayList<>();
                        Set<String> set = new HashSet<>();
                        for (OfflineRelationship ship : relation) {
                            List<String> tempd = getAllDepartChildren(ship.getdId(),accountId);
                            set.addAll(tempd);
                        }
                        childDepart.addAll(set);
                        offRelationDaoImp.updateRelationByDepartArray(childDepart,accountId,1);

                    }else{
                        List<String> partTimeDepartIds=new ArrayList<>();
                        //非本单位
                        List<OfflineRelationship> relation = offRelationDaoImp.getCurrentRelationship(accountId, user.getId());
                        OfflineOrgLevel partTimeLevel=null;
                        // For each part time relationship, the level with the smallest L is kept
                        // and the department ids are collected without duplicates. Entries whose
                        // level getLevelById does not find are not used for the level.
                        for (OfflineRelationship ship : relation) {
                            OfflineOrgLevel temp = getLevelById(ship.getlId());
                            if(partTimeLevel==null){
                                partTimeLevel=temp;
                            }else{
                                if(temp!=null&&temp.getL()<partTimeLevel.getL()){
                                    partTimeLevel=temp;
                                }
                            }
                            if(!partTimeDepartIds.contains(ship.getdId())){
                                partTimeDepartIds.add(ship.getdId());
                            }
                        }
                        // An empty relation goes to the else branch. If no level of the part time
                        // relationships was found, only the departments are opened.
                        if(!relation.isEmpty()){
                            if(partTimeLevel!=null){
                                //使用该人员在兼职单位中 L 值最小的等级
                                int maxlev=partTimeLevel.getL()-scope;
                                List<OfflineOrgLevel> levels = getLevelByScope(accountId, maxlev);
                                List<String> ss=new ArrayList<>(levels.size());
                                for (OfflineOrgLevel s:levels) {
                                    ss.add(s.getoId());
                                }
                                offRelationDaoImp.updateRelationByLevelArray(ss,accountId,1);
                            }

                            // Unlike the own-account branch, these department ids are written as
                            // found, without child expansion.
                            offRelationDaoImp.updateRelationByDepartArray(partTimeDepartIds,accountId,1);
                        }else{
                            //在该单位没有兼职关系，按单位的等级列表计算
                            List<OfflineOrgLevel> allLevels = getLevelByAccountId(accountId);
                            // The fallback level is chosen by getMinLevel using the group level Gl
                            // of the user's own level; if the account has no levels, nothing is
                            // written.
                            OfflineOrgLevel minLevels1= getMinLevel(allLevels, levle.getGl());
                            if(minLevels1!=null) {
                                int maxlev=minLevels1.getL()-scope;
                                List<OfflineOrgLevel> levels = getLevelByScope(accountId, maxlev);
                                List<String> ss=new ArrayList<>(levels.size());
                                for (OfflineOrgLevel s:levels) {
                                    ss.add(s.getoId());
                                }
                                offRelationDaoImp.updateRelationByLevelArray(ss,accountId,1);
                            }
                        }
                    }
                }
                //小成员：先全部不可见，再将工作范围包含当前用户的设为可见
                List<SmallMember> small =getSmallMember(accountId);
                List<String> needF = new LinkedList<>();
                List<String> idList = new LinkedList<>();
                for (SmallMember m:small) {
                    idList.add(m.getId());
                    String workscope=m.getWs();
                    String[] wss = workscope.split(",");
                    for (String w:wss) {
                        if(w.contains("Department|")){
                            String de=w.replace("Department|","");
                            List<String> chileD = getAllDepartChildren(user.getDepartId(),"");
                            if(chileD.contains(de)){
                                needF.add(m.getId());
                            }
                        }else if(w.contains("Member|"+user.getId())){
                            needF.add(m.getId());
                        }else if(w.contains("Level|"+user.getLevelId())){
                            needF.add(m.getId());
                        }else if(w.contains("Post|"+user.getPostId())){
                            needF.add(m.getId());
                        }else if(w.contains("Account|"+user.getAccountId())){
                            needF.add(m.getId());
                        }
                    }
                }

                // Same order rule as in checkLevelScope: reset every small member to 0, then set
                // the matches to 1.
                offRelationDaoImp.updateRelationByMembersArray(idList,accountId,0);
                offRelationDaoImp.updateRelationByMembersArray(needF,accountId,1);
            }

        }else {
            // Users with isInsernal other than 1 only get writes for their own account; for other
            // accounts this method writes nothing.
            if (user.getAccountId().equals(accountId)) {//对当前单位设置，按用户的工作范围计算
                List<String> departlist = new ArrayList<>();
                // The user's own department is always opened, in addition to any Department
                // entries from the work scope.
                departlist.add(user.getDepartId());
                String workScope=user.getWorkScope();
                List<String> memberList=new LinkedList<>();
                // getWorkScope() is only set when a member record was found, so a null work scope
                // is treated as empty. Each entry has the form "Type|id", and entries with fewer
                // than two parts are skipped.
                String[] workScopeArray=workScope==null?new String[0]:workScope.split(",");
                boolean isAccountScope=false;
                for (int x=0;x<workScopeArray.length;x++) {
                    String[] tempArray=workScopeArray[x].split("\\|");
                    if(tempArray.length>=2){
                        // An Account entry ends the scan, and the account-wide flag 1 replaces the
                        // department and member writes; Level and Post entries are ignored here.
                        if("Account".equals(tempArray[0])){
                            isAccountScope=true;
                            break;
                        }
                        if("Department".equals(tempArray[0])){
                            departlist.add(tempArray[1]);
                        }else if("Member".equals(tempArray[0])){
                            memberList.add(tempArray[1]);
                        }
                    }
                }
                if(isAccountScope){
                    updateLevelScope(accountId, 1);
                }else{
                    offRelationDaoImp.updateRelationByDepartArray(departlist,accountId,1);
                    offRelationDaoImp.updateRelationByMembersArray(memberList,accountId,1);
                }
            }
        }
    }

    /**
     * 优先返回集团等级与 groupId 相同的等级，否则返回 L 值最大的等级
     * @param ls 等级列表
     * @param groupId 集团等级
     * @return 找到的等级，列表为空时为 null
     */
    private OfflineOrgLevel getMinLevel(List<OfflineOrgLevel> ls,String groupId){
        OfflineOrgLevel level=null;
        for (OfflineOrgLevel l:ls) {
            if(l.getGl()!=null&&l.getGl().equals(groupId)){
                level=l;
                break;
            }else{
                if(level==null){
                    level=l;
                    continue;
                }
                if(l.getL()>level.getL()){
                    level=l;
                }
            }
        }
        return level;
    }


    private List<OfflineOrgLevel> getLevelByAccountId(String accountId) {
        // Each lookup helper builds a fresh OffContactDaoImp from SpeechApp.getInstance() rather
        // than from the stored context.
        OffContactDaoImp daoImp=new OffContactDaoImp(SpeechApp.getInstance());
        return daoImp.getLevelByAccountId(accountId);
    }

    private List<String> getAllDepartChildren(String oId,String accountId){
        OffContactDaoImp daoImp=new OffContactDaoImp(SpeechApp.getInstance());
        List<String> lists = daoImp.getAllDepartChildren(oId, accountId);
        // Logging the size requires the DAO to return a non-null list; the same holds for the
        // other logging helpers.
        CMPLog.i("tag22","getAllDepartChildren获取的列表长度"+lists.size());
        return lists;
    }

    private List<SmallMember> getSmallMember(String accountId){
        OffContactDaoImp daoImp=new OffContactDaoImp(SpeechApp.getInstance());
        List<SmallMember> smallMembers = daoImp.getSmallMember(accountId);
        CMPLog.i("tag22","getSmallMember获取的列表长度"+smallMembers.size());
        return smallMembers;
    }

    private List<OfflineOrgLevel> getLevelByScope(String accountId,int scope){
        OffContactDaoImp daoImp=new OffContactDaoImp(SpeechApp.getInstance());
        List<OfflineOrgLevel> levelList = daoImp.getLevelByScope(accountId, scope);
        CMPLog.i("tag22","getLevelByScope获取的列表长度"+levelList.size());
        return levelList;
    }

    private OfflineOrgLevel getLevelById(String levelId){
        OffContactDaoImp daoImp=new OffContactDaoImp(SpeechApp.getInstance());
        return daoImp.getLevelById(levelId);
    }

    private OfflineOrgUnit getAccountByAccountId(String accountId){
        OffContactDaoImp daoImp=new OffContactDaoImp(SpeechApp.getInstance());
        return daoImp.getAccountByAccountId(accountId);
    }

    /**
     * Builds a new CurrentUser on each call. The ids come from the signed-in UserInfo. Work scope
     * and isInsernal come from the member row and keep CurrentUser's defaults when
     * queryAllMemberID finds none.
     */
    public CurrentUser getCurrentUser(){
        UserInfo info = CMPUserInfoManager.getUserInfo();
        OffContactDaoImp daoImp=new OffContactDaoImp(SpeechApp.getInstance());
        OfflineOrgMember member = daoImp.queryAllMemberID(info.getUserID());
        CurrentUser user =new CurrentUser();
        user.setId(info.getUserID());
        user.setAccountId(info.getAccountID());
        user.setDepartId(info.getDepartmentID());
        user.setPostId(info.getPostID());
        user.setLevelId(info.getLevelID());
        if(member!=null){
            user.setWorkScope(member.getWs());
            user.setInsernal(member.getIns());
        }
        return user;
    }

    /**
     * 更新单位的等级可见标识
     * @param accountId 单位ID
     * @param availabel 可见标识
     * @return 更新的条数
     */
    private int updateLevelScope(String accountId,int availabel){
        OffContactDaoImp daoImp=new OffContactDaoImp(SpeechApp.getInstance());
        int count = daoImp.updateLevelScope(accountId, availabel);
        CMPLog.i("tag22","updateLevelScope执行了，更新了"+count);
        return count;
    }

}
