package com.renrevan.meddailytracker.Managers;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renrevan.meddailytracker.Models.Document;
import com.renrevan.meddailytracker.Models.Event;
import com.renrevan.meddailytracker.Models.EventRecord;
import com.renrevan.meddailytracker.Models.Goal;
import com.renrevan.meddailytracker.Models.GoalKeyPoint;
import com.renrevan.meddailytracker.Models.Injury;
import com.renrevan.meddailytracker.Models.KneeExtensionEvent;
import com.renrevan.meddailytracker.Models.PainEvent;
import com.renrevan.meddailytracker.Models.User;
import com.renrevan.meddailytracker.Models.WeekOfData;
import com.renrevan.meddailytracker.mainActivity;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public class PatientManager
{
    public static final String TAG = PatientManager.class.getSimpleName();

    public Context mContext;
    private static PatientManager mInstance;
    public ArrayList<Document> mDocuments = new ArrayList<>();
    public ArrayList<Event> mEvents = new ArrayList<>();
    public ArrayList<GoalKeyPoint> mGoalKeyPoints = new ArrayList<>();
    public ArrayList<Injury> mInjuries = new ArrayList<>();
    public ArrayList<PainEvent> mPainEvents = new ArrayList<>();
    public ArrayList<KneeExtensionEvent> mKneeExtensionEvents = new ArrayList<>();
    public ArrayList<User> mUsers = new ArrayList<>();
    public ArrayList<WeekOfData> patientWeeks = new ArrayList<>();
    public User currentPatient;
    public Goal currentGoal;
    public boolean mainResumeIsAfterPause = false;
    public Boolean isPatientSignedIn;
    public boolean BTDone = false;
    public ArrayList<Goal> mGoals = new ArrayList<>();

    public static PatientManager getInstance()
    {
        if (mInstance == null) mInstance = new PatientManager();

        return mInstance;
    }

    public PatientManager(Context context)
    {
        mContext = context;
    }

    public PatientManager()
    {
    }

    public void logOut()
    {
        mInstance = null;
    }

    public void addEvent(Event event)
    {
        Event duplicatedEvent = loadDupEvent(event);
        if (duplicatedEvent == null)
        {
            event.patient_id = currentPatient.user_id;
            mEvents.add(event);
            saveModels("events"); //save to disk
        }
    }

    public void clearUserData()
    {
        patientWeeks = new ArrayList<WeekOfData>();
        currentGoal = null;
        currentPatient = null;
        mDocuments = new ArrayList<Document>();
        mInjuries = new ArrayList<Injury>();
        mGoalKeyPoints = new ArrayList<GoalKeyPoint>();
        mEvents = new ArrayList<Event>();
        mUsers = new ArrayList<User>();
    }

    public Document createDocumentModel(Map<String, Object> documentJSON)
    {
        Document document = new Document();
        document.document_id = (String) documentJSON.get("id");

        return updateDocumentModel(document, documentJSON);
    }

    public Event createEvent()
    {
        Event event = new Event();
        event.event_id = getNewUUID();

        return event;
    }

    public Map<String, Object> createEventForJSON(Event event)
    {
        Map<String, Object> eventJSON = new HashMap<>();
        if(event != null) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
            simpledateformat.setTimeZone(TimeZone.getDefault());

            eventJSON.put("id", event.event_id);
            eventJSON.put("extension", event.extension);
            eventJSON.put("flexion", event.flexion);
            eventJSON.put("device_id", event.device_id);
            eventJSON.put("patient_id", event.patient_id);
            eventJSON.put("range_of_motion", event.range_of_motion);

            if (event.timestamp == null) {
                eventJSON.put("timestamp", simpledateformat.format(new Date()));
            } else {
                eventJSON.put("timestamp", simpledateformat.format(event.timestamp));
            }
        }
        return eventJSON;
    }

    public Event createEventModel(Map<String, Object> eventModel)
    {
        Event event = new Event();
        event.event_id = (String) eventModel.get("id");

        return updateEventModel(event, eventModel);
    }

    public KneeExtensionEvent createKneeExtensionEventModel(Map<String, Object> eventModel)
    {
        KneeExtensionEvent event = new KneeExtensionEvent();
        event.knee_extension_id = (String) eventModel.get("id");

        return updateKneeExtensionEventModel(event, eventModel);
    }

    public String createEventsForJSON()
    {
        loadPatientEventsFromDB();
        Map<String, Object> eventsParent = new HashMap<>();
        ArrayList<Map<String, Object>> eventsJSON = new ArrayList<>();

        if(mEvents == null)
        {
            Log.v(TAG, "Events is null.");
        }
        else {for (Event event : mEvents)
        {
            Map<String, Object> eventJSON = new HashMap<>();

            eventJSON.put("flexion", event.flexion);
            eventJSON.put("id", event.event_id);
            eventJSON.put("device_id", event.device_id);
            eventJSON.put("extension", event.extension);
            eventJSON.put("patient_id", event.patient_id);
            eventJSON.put("range_of_motion", event.range_of_motion);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
            eventJSON.put("timestamp", simpleDateFormat.format(event.timestamp));

            eventsJSON.add(eventJSON);
        }}
        eventsParent.put("events", eventsJSON);
        return new Gson().toJson(eventsParent);
    }

    public Event createGoalEventForDate(Date targetDate)
    {
        return createGoalEventForDate(targetDate, currentGoal);
    }

    public Event createGoalEventForDate(Date targetDate, Goal targetGoal)
    {
        Event goalEvent = new Event();
        goalEvent.timestamp = targetDate;
        goalEvent.is_goal = 1;
        // Without key points there is no goal line, so the event has no range of motion.
        if (mGoalKeyPoints.isEmpty()) return goalEvent;

        Date startDate = getGoalStartDate();
        Long timeSinceStart = targetDate.getTime() - startDate.getTime();
        Long totalGoalLength = targetGoal.duration.longValue() * 24L * 60L * 60L * 1000L;
        Double percentComplete = timeSinceStart * 100.0 / totalGoalLength;
        Double leftPercent, rightPercent;

        Integer keyPointIndex = mGoalKeyPoints.size() - 1;
        GoalKeyPoint leftKeyPoint = mGoalKeyPoints.get(keyPointIndex);

        // Walk back to the last key point that lies before the target date
        for (leftPercent = leftKeyPoint.percent_on_timeline; leftPercent >= percentComplete; leftPercent = leftKeyPoint.percent_on_timeline) {
            keyPointIndex -= 1;
            if (keyPointIndex < 0) {
                break;
            }
            leftKeyPoint = mGoalKeyPoints.get(keyPointIndex);
        }

        if (keyPointIndex + 1 < mGoalKeyPoints.size()) {
            if (keyPointIndex >= 0) {
                GoalKeyPoint rightKeyPoint = mGoalKeyPoints.get(keyPointIndex + 1);
                rightPercent = rightKeyPoint.percent_on_timeline;

                if (percentComplete >= leftPercent && percentComplete <= rightPercent) {
                    Double distanceBetweenPoints = rightPercent - leftPercent;
                    Double amountBetweenKeyPoints = (percentComplete - leftPercent) / distanceBetweenPoints;

                    Double percentOfRangeOfGoalPoint = leftKeyPoint.percent_of_goal;
                    Double percentOfRangeOfRightGoalPoint = rightKeyPoint.percent_of_goal;
                    Double distanceAsPercent = amountBetweenKeyPoints * (percentOfRangeOfRightGoalPoint - percentOfRangeOfGoalPoint);
                    Double measurementPercent = (distanceAsPercent + percentOfRangeOfGoalPoint) / 100;
                    goalEvent.range_of_motion = measurementPercent * targetGoal.measurement;
                }
            } else {
                goalEvent.range_of_motion = 0.0;
            }
        }

        return goalEvent;
    }

    public String createGoalForJSON()
    {
        Map<String, Object> goalParent = new HashMap<>();
        Map<String, Object> goalJSON = new HashMap<>();

        if(currentGoal != null)
        {
            goalJSON.put("id", currentGoal.goal_id);
            goalJSON.put("measurement", currentGoal.measurement);
            goalJSON.put("duration", currentGoal.duration);
            goalJSON.put("injury_id", currentGoal.injury_id);
        }

        goalParent.put("goal", goalJSON);
        return new Gson().toJson(goalParent);
    }

    public Goal createGoalModel(Map<String, Object> goalMap)
    {
        Goal goal = new Goal();
        goal.goal_id = (String) goalMap.get("id");
        goal.measurement = ((Double) goalMap.get("measurement")).intValue();
        goal.duration = ((Double) goalMap.get("duration")).intValue();
        goal.injury_id = (String) goalMap.get("injury_id");

        ArrayList<Map<String, Object>> keyPointsJSON = (ArrayList<Map<String, Object>>) goalMap.get("key_points");
        ArrayList<GoalKeyPoint> keyPoints = new ArrayList<>();

        for (Map<String, Object> keyPointJSON : keyPointsJSON)
        {
            GoalKeyPoint goalKeyPoint = new GoalKeyPoint();
            goalKeyPoint.percent_on_timeline = (Double) keyPointJSON.get("percent_on_timeline");
            goalKeyPoint.percent_of_goal = (Double) keyPointJSON.get("percent_of_goal");
            keyPoints.add(goalKeyPoint);
        }

        mGoalKeyPoints = keyPoints;

        return goal;
    }

    public Injury createInjuryModel(Map<String, Object> injuryJSON)
    {
        Injury injury = new Injury();

        injury.injury_id = (String) injuryJSON.get("id");
        injury.date_of_surgery = stringToDate((String) injuryJSON.get("date_of_surgery"));
        injury.type_id = ((Double) injuryJSON.get("type_id")).intValue();

        if(injuryJSON.get("pre_surgery_extension") != null) {
            injury.pre_surgery_extension = ((Double) injuryJSON.get("pre_surgery_extension")).floatValue();
        }

        if(injuryJSON.get("pre_surgery_flexion") != null){
            injury.pre_surgery_flexion = ((Double) injuryJSON.get("pre_surgery_flexion")).floatValue();
        }
        injury.procedure_used = (String) injuryJSON.get("procedure_used");
        injury.product_used = (String) injuryJSON.get("product_used");
        injury.surgeon_id = (String) injuryJSON.get("surgeon_id");
        injury.doctor_id = (String) injuryJSON.get("doctor_id");
        injury.patient_id = (String) injuryJSON.get("patient_id");

        return injury;
    }

    public String createPainEventForJSON(PainEvent painevent)
    {
        Map<String, Object> painEventParent = new HashMap<>();
        ArrayList<Map<String, Object>> painEventJSONParent = new ArrayList<>();
        Map<String, Object> painEventJSON = new HashMap<>();

        if(painevent != null) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
            simpledateformat.setTimeZone(TimeZone.getDefault());

            painEventJSON.put("patient_id", painevent.patient_id);
            painEventJSON.put("id", painevent.pain_event_id);
            painEventJSON.put("pain", painevent.pain);

            if (painevent.timestamp == null) {
                painEventJSON.put("timestamp", simpledateformat.format(new Date()));
            } else {
                painEventJSON.put("timestamp", simpledateformat.format(painevent.timestamp));
            }
        }

        painEventJSONParent.add(painEventJSON);
        painEventParent.put("pain_events", painEventJSONParent);

        return new Gson().toJson(painEventParent);
    }

    public String createKneeExtensionEventForJSON(KneeExtensionEvent kneeExtension)
    {
        Map<String, Object> kneeExtensionEventParent = new HashMap<>();
        ArrayList<Map<String, Object>> kneeExtensionEventJSONParent = new ArrayList<>();
        Map<String, Object> kneeExtensionJSON = new HashMap<>();

        if(kneeExtension != null) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
            simpledateformat.setTimeZone(TimeZone.getDefault());

            kneeExtensionJSON.put("patient_id", kneeExtension.patient_id);
            kneeExtensionJSON.put("id", kneeExtension.knee_extension_id);
            kneeExtensionJSON.put("measurement", kneeExtension.measurement);
            if(currentPatient.lower_leg_length != null) {
                kneeExtensionJSON.put("patient_lower_leg_length", currentPatient.lower_leg_length);
            }else{
                kneeExtensionJSON.put("patient_lower_leg_length", 0.0);
            }

            if (kneeExtension.timestamp == null) {
                kneeExtensionJSON.put("timestamp", simpledateformat.format(new Date()));
            } else {
                kneeExtensionJSON.put("timestamp", simpledateformat.format(kneeExtension.timestamp));
            }
        }
        kneeExtensionEventJSONParent.add(kneeExtensionJSON);
        kneeExtensionEventParent.put("knee_extension_events", kneeExtensionEventJSONParent);

        return new Gson().toJson(kneeExtensionEventParent);

    }

    public String createKneeExtensionEventsForJSON()
    {
        loadPatientKneeExtensionEventsFromDB();
        Map<String, Object> kneeEventsParent = new HashMap<>();
        ArrayList<Map<String, Object>> kneeEventsJSON = new ArrayList<>();

        if(mKneeExtensionEvents != null)
        {
            for (KneeExtensionEvent kneeEvent : mKneeExtensionEvents)
            {
                Map<String, Object> kneeExtensionJSON = new HashMap<>();

                kneeExtensionJSON.put("patient_id", kneeEvent.patient_id);
                kneeExtensionJSON.put("id", kneeEvent.knee_extension_id);
                kneeExtensionJSON.put("measurement", kneeEvent.measurement);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
                kneeExtensionJSON.put("timestamp", simpleDateFormat.format(kneeEvent.timestamp));

                kneeEventsJSON.add(kneeExtensionJSON);
            }
        }

        kneeEventsParent.put("knee_extension_events", kneeEventsJSON);
        return new Gson().toJson(kneeEventsParent);
    }

    public PainEvent createPainEventModel(Map<String, Object> painEventModel)
    {
        PainEvent painevent = new PainEvent();
        painevent.pain_event_id = (String) painEventModel.get("id");

        return updatePainEventModel(painevent, painEventModel);
    }

    public String createPainEventsForJSON()
    {
        loadPatientPainEventsFromDB();
        Map<String, Object> painEventsParent = new HashMap<>();
        ArrayList<Map<String, Object>> painEventsJSON = new ArrayList<>();

        if(mPainEvents != null)
        {
            for (PainEvent painEvent : mPainEvents)
            {
                Map<String, Object> painEventJSON = new HashMap<>();

                painEventJSON.put("pain", painEvent.pain);
                painEventJSON.put("id", painEvent.pain_event_id);
                painEventJSON.put("patient_id", painEvent.patient_id);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
                painEventJSON.put("timestamp", simpleDateFormat.format(painEvent.timestamp));

                painEventsJSON.add(painEventJSON);
            }
        }

        painEventsParent.put("pain_events", painEventsJSON);
        return new Gson().toJson(painEventsParent);
    }

    public Boolean createPainEventwithPain(Integer pain)
    {
        PainEvent painEvent = new PainEvent();
        SimpleDateFormat simpledateformat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
        simpledateformat.setTimeZone(TimeZone.getDefault());
        ParsePosition pos = new ParsePosition(0);

        painEvent.pain_event_id = getNewUUID();

        painEvent.timestamp = simpledateformat.parse(new Date().toString(), pos);
        painEvent.pain = pain;
        painEvent.patient_id = getInstance().currentPatient.user_id;

        String painEventJSON = createPainEventForJSON(painEvent);
        RESTManager restManager = new RESTManager();

        return restManager.postPainEvents(painEventJSON);
    }

    public Boolean createKneeExtensionEventwithMeasurement(float kneeExt)
    {
        KneeExtensionEvent kneeExtension = new KneeExtensionEvent();

        kneeExtension.knee_extension_id = getNewUUID();
        SimpleDateFormat simpledateformat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
        simpledateformat.setTimeZone(TimeZone.getDefault());
        ParsePosition pos = new ParsePosition(0);
        kneeExtension.timestamp = simpledateformat.parse(new Date().toString(), pos);
        kneeExtension.setMeasurementForHeight(kneeExt,(currentPatient.lower_leg_length == null ? 0.0 : currentPatient.lower_leg_length.doubleValue()));
        kneeExtension.patient_id = currentPatient.user_id;

        String kneeExtensionJSON = createKneeExtensionEventForJSON(kneeExtension);
        RESTManager restManager = new RESTManager();

        return restManager.postKneeExtensionEvents(kneeExtensionJSON);
    }

    public User createUserModel(Map<String, Object> userJSON)
    {
        User user = new User();

        user.user_id = (String) userJSON.get("id");
        user.first_name = (String) userJSON.get("first_name");
        user.last_name = (String) userJSON.get("last_name");
        user.email = (String) userJSON.get("email");
        user.height = (Double) userJSON.get("height");
        user.weight = (Double) userJSON.get("weight");
        user.date_of_birth = stringToDate((String) userJSON.get("date_of_birth"));
        user.gender = (String) userJSON.get("gender");

        return user;
    }

    public void deleteAllObjectsForResource(String resource)
    {
    }

    public ArrayList<Event> findEventsToday()
    {
        return null;
    }

    public Injury findInjuryForGoal(Goal goal)
    {
        for (Injury injury : mInjuries)
        {
            if (goal != null && injury.injury_id.equals(goal.injury_id))
            {
                return injury;
            }
        }

        return null;
    }

    public Goal findLatestGoal(ArrayList<Goal> goals)
    {
        Goal theGoal = null;
        Date latestInjuryDate = new Date();
        latestInjuryDate.setTime(0);

        for (Goal goal : goals)
        {
            Injury injury = findInjuryForGoal(goal);

            if (injury != null && injury.date_of_surgery.after(latestInjuryDate))
            {
                latestInjuryDate = injury.date_of_surgery;
                theGoal = goal;
            }
        }

        return theGoal;
    }

    public Event findTodaysGoal()
    {
        ArrayList<Event> goals = loadPatientGoalsFromDB();
        Event goal = null;

        Calendar cal1 = new GregorianCalendar();
        Calendar cal2 = new GregorianCalendar();
        cal2.setTime(new Date());
        boolean sameDayGoalFound = false;

        for(Event g : goals){
            if(!sameDayGoalFound) {
                cal1.setTime(g.timestamp);
                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                    goal = g;
                    sameDayGoalFound = true;
                }
            }else{
                break;
            }
        }
        return goal;
    }

    public Integer getDaysSinceGoalStarted()
    {
        Date startDate = getGoalStartDate();
        Date today = new Date();
        Long timesinceMs = today.getTime() - startDate.getTime();
        Double timesinceMsDouble = timesinceMs.doubleValue();

        // get days
        Double days = timesinceMsDouble / 1000 / 60 / 60 / 24;

        return days.intValue();
    }

    public Document getDocumentByUUID(String uuid)
    {
        if (mDocuments == null) loadPatientDocumentsFromDB();

        for (Document document : mDocuments)
        {
            if (document.document_id.equals(uuid)) return document;
        }

        return null;
    }

    public Event getEventByUUID(String uuid)
    {
        if (mEvents == null) loadPatientEventsFromDB();

        for (Event event : mEvents)
        {
            if (event.event_id != null && event.event_id.equals(uuid)) return event;
        }

        return null;
    }

    public KneeExtensionEvent getKneeExtensionEventByUUID(String uuid)
    {
        if (mKneeExtensionEvents == null) loadPatientKneeExtensionEventsFromDB();

        for (KneeExtensionEvent event : mKneeExtensionEvents)
        {
            if (event.knee_extension_id != null && event.knee_extension_id.equals(uuid)) return event;
        }

        return null;
    }

    public Date getGoalStartDate()
    {
        Injury injury = findInjuryForGoal(currentGoal);

        if (injury != null)
        {
            return injury.date_of_surgery;
        }

        return new Date();
    }

    public Integer getLastROMValue()
    {
        return mEvents.size() == 0 ? 0 : mEvents.get(mEvents.size() - 1).range_of_motion.intValue();
    }

    public String getNewUUID()
    {
        return UUID.randomUUID().toString();
    }

    public PainEvent getPainEventByUUID(String uuid)
    {
        if (mPainEvents == null) loadPatientPainEventsFromDB();

        for (PainEvent painevent : mPainEvents)
        {
            if (painevent.pain_event_id.equals(uuid)) return painevent;
        }

        return null;
    }

    public Boolean isPatientSignedIn()
    {
        return currentPatient != null;
    }

    public void loadDocuments()
    {
        loadPatientDocumentsFromDB();
        RESTManager restManager = new RESTManager();
        restManager.getAllDocuments();
    }

    public Event loadDupEvent(Event event)
    {
        for (Event item : mEvents)
        {
            // Events from the device come without an id, so they match on their reading alone.
            if ((event.event_id == null || event.event_id.equals(item.event_id)) &&
                    Objects.equals(item.range_of_motion, event.range_of_motion) &&
                    item.is_goal.equals(event.is_goal) &&
                    item.timestamp.equals(event.timestamp)) return item;
        }

        return null;
    }

    public boolean loadGoals()
    {
        boolean success = true;
        if (currentGoal == null)
        {
            RESTManager restManager = new RESTManager();
            success = restManager.getAllGoals();
        }

        return success;
    }

    public Integer loadHighestEventForCurrentGoal()
    {
        Integer highestROM = -1;

        for (Event event : PatientManager.getInstance().mEvents)
        {
            if (event.range_of_motion > highestROM)
            {
                highestROM = event.range_of_motion.intValue();
            }
        }
        return highestROM;
    }

    public boolean loadInjuries()
    {
        boolean success = mInjuries != null && mInjuries.size() != 0;

        if (!success)
        {
            RESTManager restManager = new RESTManager();
            success = restManager.getAllInjuries();
        }

        return success;
    }

    public ArrayList<WeekOfData> loadPatientDataWeeks()
    {
        if (currentGoal == null) return null;

        if (mInjuries == null) loadPatientInjuriesFromDB();
        if (mEvents == null) loadPatientEventsFromDB();
        if (mPainEvents == null) loadPatientPainEventsFromDB();
        if (mKneeExtensionEvents == null) loadPatientKneeExtensionEventsFromDB();

        ArrayList<Event> eventsToAdd = (ArrayList<Event>) mEvents.clone();
        ArrayList<PainEvent> painEventsToAdd = (ArrayList<PainEvent>) mPainEvents.clone();
        ArrayList<KneeExtensionEvent> kneeExtensionEventsToAdd = (ArrayList<KneeExtensionEvent>) mKneeExtensionEvents.clone();
        ArrayList<WeekOfData> weeks = new ArrayList<>();

        int weekNum = 1;
        if (mGoalKeyPoints == null) return null;

        Date startDate = (Date) getGoalStartDate().clone();
        Date endDate = new Date();
        endDate.setTime(startDate.getTime() + currentGoal.duration.longValue() * 24L * 60L * 60L * 1000L);
        Date dateCounter = (Date) startDate.clone();

        while ((dateCounter.before(endDate)) && (!dateCounter.equals(endDate)))
        {
            WeekOfData weekOfData = new WeekOfData();
            weekOfData.weekNum = weekNum;
            weekOfData.startDate = (Date) dateCounter.clone();

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(startDate);
            weekOfData.startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            weekOfData.endDate = weekOfData.endDate();

            ArrayList<Event> romEvents = new ArrayList<>();
            ArrayList<PainEvent> painEvents = new ArrayList<>();
            ArrayList<Event> goalEvents = new ArrayList<>();
            ArrayList<KneeExtensionEvent> kneeExtensionEvents = new ArrayList<>();

            Date weekEndDate = new Date();
            weekEndDate.setTime(dateCounter.getTime() + DateUtils.WEEK_IN_MILLIS);
            Date goalDate = (Date) dateCounter.clone();

            while((goalDate.before(weekEndDate)) && (!goalDate.equals(weekEndDate)))
            {
                Event goalEvent = createGoalEventForDate(goalDate);
                goalEvents.add(goalEvent);
                goalDate.setTime(goalDate.getTime() + DateUtils.DAY_IN_MILLIS);
            }

            int i;
            for(i = 0; i < eventsToAdd.size(); i++){
                Event event = eventsToAdd.get(i);
                if (((weekOfData.startDate.before(event.timestamp) && (weekEndDate.after(event.timestamp))) && (!event.timestamp.equals(weekEndDate))))
                {
                    romEvents.add(event);
                    eventsToAdd.remove(i);
                    i--;
                }
            }

            for(i = 0; i < painEventsToAdd.size(); i++){
                PainEvent painEvent = painEventsToAdd.get(i);
                if (((weekOfData.startDate.before(painEvent.timestamp) && (weekEndDate.after(painEvent.timestamp))) && (!painEvent.timestamp.equals(weekEndDate))))
                {
                    painEvents.add(painEvent);
                    painEventsToAdd.remove(i);
                    i--;
                }
            }

            for(i = 0; i < kneeExtensionEventsToAdd.size(); i++){
                KneeExtensionEvent kneeEvent = kneeExtensionEventsToAdd.get(i);
                if (((weekOfData.startDate.before(kneeEvent.timestamp) && (weekEndDate.after(kneeEvent.timestamp))) && (!kneeEvent.timestamp.equals(weekEndDate))))
                {
                    kneeExtensionEvents.add(kneeEvent);
                    kneeExtensionEventsToAdd.remove(i);
                    i--;
                }
            }

            romEvents = sortEventsByTimestampAsc(romEvents);
            painEvents = sortPainEventsByTimestampAsc(painEvents);
            kneeExtensionEvents = sortKneeExtensionEventsByTimestampAsc(kneeExtensionEvents);

            weekOfData.events = romEvents;
            weekOfData.painEvents = painEvents;                                       //adds the pain events to the week of data
            weekOfData.goalEvents = goalEvents;
            weekOfData.kneeExtensionEvents = kneeExtensionEvents;

            weeks.add(weekOfData);
            weekNum++;
            dateCounter.setTime(dateCounter.getTime() + DateUtils.WEEK_IN_MILLIS); // Increase date by 7 days
        }

        patientWeeks = weeks;

        return patientWeeks;
    }

    public ArrayList<WeekOfData> loadPatientKneeExtensionWeeks()
    {
        if (currentGoal == null) return null;

        if (mKneeExtensionEvents == null || mKneeExtensionEvents.size() == 0) loadPatientKneeExtensionEventsFromDB();

        ArrayList<KneeExtensionEvent> kneeExtensionEventsToAdd = (ArrayList<KneeExtensionEvent>) mKneeExtensionEvents.clone();
        ArrayList<WeekOfData> weeks = new ArrayList<>();

        int weekNum = 1;
        if (mGoalKeyPoints == null) return null;

        Date startDate = (Date) getGoalStartDate().clone();
        Date endDate = new Date();
        endDate.setTime(startDate.getTime() + currentGoal.duration.longValue() * 24L * 60L * 60L * 1000L);
        Date dateCounter = (Date) startDate.clone();

        while ((dateCounter.before(endDate)) && (!dateCounter.equals(endDate)))
        {
            WeekOfData weekOfData = new WeekOfData();
            weekOfData.weekNum = weekNum;
            weekOfData.startDate = (Date) dateCounter.clone();

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(startDate);
            weekOfData.startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            weekOfData.endDate = weekOfData.endDate();

            ArrayList<Event> goalEvents = new ArrayList<>();
            ArrayList<KneeExtensionEvent> kneeExtensionEvents = new ArrayList<>();

            Date weekEndDate = new Date();
            weekEndDate.setTime(dateCounter.getTime() + DateUtils.WEEK_IN_MILLIS);
            Date goalDate = (Date) dateCounter.clone();

            while((goalDate.before(weekEndDate)) && (!goalDate.equals(weekEndDate)))
            {
                Event goalEvent = createGoalEventForDate(goalDate);
                goalEvents.add(goalEvent);
                goalDate.setTime(goalDate.getTime() + DateUtils.DAY_IN_MILLIS);
            }

            int i;

            for(i = 0; i < kneeExtensionEventsToAdd.size(); i++){
                KneeExtensionEvent kneeEvent = kneeExtensionEventsToAdd.get(i);
                if (((weekOfData.startDate.before(kneeEvent.timestamp) && (weekEndDate.after(kneeEvent.timestamp))) && (!kneeEvent.timestamp.equals(weekEndDate))))
                {
                    kneeExtensionEvents.add(kneeEvent);
                    kneeExtensionEventsToAdd.remove(i);
                    i--;
                }
            }

            kneeExtensionEvents = sortKneeExtensionEventsByTimestampAsc(kneeExtensionEvents);

            weekOfData.goalEvents = goalEvents;
            weekOfData.kneeExtensionEvents = kneeExtensionEvents;

            weeks.add(weekOfData);
            weekNum++;
            dateCounter.setTime(dateCounter.getTime() + DateUtils.WEEK_IN_MILLIS); // Increase date by 7 days
        }

        patientWeeks = weeks;

        return patientWeeks;
    }

    public Goal loadPatientGoal() {
        //THIS IS SAMPLE DATA
        Goal goal = new Goal();
        if (mInjuries != null && mInjuries.size() > 0) {
            Injury injury = mInjuries.get(0);
            goal.injury_id = injury.injury_id;
        }
        goal.duration = 90;
        goal.measurement = 135;

        currentGoal = goal;

        return goal;
    }

    public ArrayList<Event> loadPatientGoalsFromDB()
    {
        DBManager dbManager = new DBManager(mContext);
        return dbManager.getAllGoals();
    }

    public ArrayList<Document> loadPatientDocumentsFromDB()
    {
        DBManager dbManager = new DBManager(mContext);
        mDocuments = dbManager.getAllDocuments();
        return mDocuments;
    }

    public ArrayList<Event> loadPatientEventsFromDB()
    {
        DBManager dbManager = new DBManager(mContext);
        mEvents = dbManager.getAllEvents();
        return mEvents;
    }

    public ArrayList<Injury> loadPatientInjuriesFromDB()
    {
        DBManager dbManager = new DBManager(mContext);
        mInjuries = dbManager.getAllInjuries();
        return mInjuries;
    }

    public ArrayList<PainEvent> loadPatientPainEventsFromDB()
    {
        DBManager dbManager = new DBManager(mContext);
        mPainEvents = dbManager.getAllPainEvents();
        return mPainEvents;
    }

    public ArrayList<KneeExtensionEvent> loadPatientKneeExtensionEventsFromDB()
    {
        DBManager dbManager = new DBManager(mContext);
        mKneeExtensionEvents = dbManager.getAllKneeExtensionEvents();
        return mKneeExtensionEvents;
    }

    public Boolean loadPatientKneeExtension()
    {
        RESTManager restManager = new RESTManager();

        return restManager.getAllKneeExtensions();
    }

    public boolean loadUsers()
    {
        boolean success = mUsers != null && mUsers.size() != 0;

        if (!success)
        {
            RESTManager restManager = new RESTManager();
            success = restManager.getAllUsers();
        }

        return success;
    }

    public Date minuteStart(Date date)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTime();
    }

    public Date minuteEnd(Date date)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.MINUTE, 59);
        return cal.getTime();
    }

    public boolean pushEvents()
    {
        String eventJSON = createEventsForJSON();
        RESTManager restManager = new RESTManager();
        return restManager.postEvents(eventJSON);
    }

    public boolean pushPainEvents()
    {
        String painEventsJsonBody = createPainEventsForJSON();
        RESTManager restManager = new RESTManager();

        return restManager.postPainEvents(painEventsJsonBody);
    }

    public boolean pushKneeExtensionEvents(){
        String kneeEventsJsonBody = createKneeExtensionEventsForJSON();
        RESTManager restManager = new RESTManager();

        return restManager.postKneeExtensionEvents(kneeEventsJsonBody);
    }

    public void restManagerDidGetDocuments(ArrayList<Map<String, Object>> documentsJSON)
    {
        ArrayList<Document> documents = new ArrayList<>();
        Document document;

        for (Map<String, Object> documentJSON : documentsJSON)
        {
            document = getDocumentByUUID((String) documentJSON.get("id"));

            if (document == null)
            {
                document = createDocumentModel(documentJSON);
            }
            else
            {
                document = updateDocumentModel(document, documentJSON);
            }

            documents.add(document);
        }

        getInstance().mDocuments = documents;
        saveModels("documents");
    }

    public void restManagerDidGetGoals(ArrayList<Map<String, Object>> goalsJSON)
    {
        ArrayList<Goal> goals = new ArrayList<>();

        for (Map<String, Object> goalJSON : goalsJSON)
        {
            Goal goal = createGoalModel(goalJSON);
            goals.add(goal);
        }

        if (goals.size() > 0)
        {
            getInstance().currentGoal = findLatestGoal(goals);
        }

        getInstance().mGoals = goals;
        saveModels("goals");
    }

    public void restManagerDidGetInjuries(ArrayList<Map<String, Object>> injuriesJSON)
    {
        ArrayList<Injury> injuries = new ArrayList<>();

        if (mInjuries == null || mInjuries.size() == 0)
        {
            for (Map<String, Object> injuryJSON : injuriesJSON)
            {
                Injury injury = createInjuryModel(injuryJSON);
                injuries.add(injury);
            }
        }

        mInjuries = injuries;
    }

    public void restManagerDidGetUsers(ArrayList<Map<String, Object>> usersJSON)
    {
        if (usersJSON.size() > 0)
        {
            ArrayList<User> users = new ArrayList<>();

            for (Map<String, Object> userJSON : usersJSON)
            {
                User user = createUserModel(userJSON);
                currentPatient = user;
                users.add(user);
            }

            mUsers = users;
        }
    }

    public void restManagerDidPostEvents(ArrayList<Map<String, Object>> eventsJSON)
    {
        ArrayList<Event> events = new ArrayList<>();
        Event event;

        for (Map<String, Object> eventJSON : eventsJSON)
        {
            event = getEventByUUID((String) eventJSON.get("id"));

            if (event == null)
            {
                event = createEventModel(eventJSON);
            }
            else
            {
                event = updateEventModel(event, eventJSON);
            }

            events.add(event);
        }

        getInstance().mEvents = events;
        saveModels("events");
    }

    public void restManagerDidGetKneeExtensions(ArrayList<Map<String, Object>> eventsJSON)
    {
        ArrayList<KneeExtensionEvent> events = new ArrayList<>();
        KneeExtensionEvent event;

        for (Map<String, Object> eventJSON : eventsJSON)
        {
            event = getKneeExtensionEventByUUID((String) eventJSON.get("id"));

            if (event == null)
            {
                event = createKneeExtensionEventModel(eventJSON);
            }
            else
            {
                event = updateKneeExtensionEventModel(event, eventJSON);
            }

            events.add(event);
        }

        getInstance().mKneeExtensionEvents = events;
        saveModels("kneeExtensionEvent");
    }

    public void restManagerDidPostPainEvents(ArrayList<Map<String, Object>> painEventsJSON)
    {
        ArrayList<PainEvent> painEvents = new ArrayList<>();
        PainEvent painEvent;

        for (Map<String, Object> painEventJSON : painEventsJSON)
        {
            painEvent = getPainEventByUUID((String) painEventJSON.get("id"));

            if (painEvent == null)
            {
                painEvent = createPainEventModel(painEventJSON);
            }
            else
            {
                painEvent = updatePainEventModel(painEvent, painEventJSON);
            }

            painEvents.add(painEvent);
        }

        mPainEvents = painEvents;
        saveModels("pain_events");
    }

    public void restManagerDidPutGoal(ArrayList<Map<String, Object>> goals)
    {
        Goal goal;

        for (Map<String, Object> goalJSON : goals)
        {
            goal = createGoalModel(goalJSON);

            if (goal != null)
            {
                currentGoal = goal;
                for (int i = 0; i < mGoals.size(); i++) {
                    if (mGoals.get(i).goal_id.equals(goal.goal_id)) mGoals.set(i, goal);
                }
                saveModels("goals");
            }
        }
    }

    public void saveModels(String resource)
    {
        DBManager dbmanager = new DBManager(mContext);

        if(resource.equals("documents")){
            dbmanager.saveDocuments(mDocuments);
        }else if(resource.equals("events")){
            dbmanager.saveEvents(mEvents);
        }else if(resource.equals("goals")){
            dbmanager.saveGoals(mGoals);
        }else if(resource.equals("injuries")){
            dbmanager.saveInjuries(mInjuries);
        }else if(resource.equals("pain_events")){
            dbmanager.savePainEvents(mPainEvents);
        }else if(resource.equals("users")){
            dbmanager.saveUsers(mUsers);
        }else if(resource.equals("kneeExtensionEvent")){
            dbmanager.saveKneeExtensionEvents(mKneeExtensionEvents);
        }
    }

    public void setDocuments(ArrayList<Document> documents)
    {
        mDocuments = documents;
    }

    public void setEvents(ArrayList<Event> events)
    {
        mEvents = events;
    }

    public ArrayList<Event> sortEventsByTimestampAsc(ArrayList<Event> events) {
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event one, Event other) {
                return one.timestamp.compareTo(other.timestamp);
            }
        });

        return events;
    }

    public ArrayList<PainEvent> sortPainEventsByTimestampAsc(ArrayList<PainEvent> painEvents) {
        Collections.sort(painEvents, new Comparator<PainEvent>() {
            @Override
            public int compare(PainEvent one, PainEvent other) {
                return one.timestamp.compareTo(other.timestamp);
            }
        });

        return painEvents;
    }

    public ArrayList<KneeExtensionEvent> sortKneeExtensionEventsByTimestampAsc(ArrayList<KneeExtensionEvent> kneeEvents)
    {
        Collections.sort(kneeEvents, new Comparator<KneeExtensionEvent>()
        {
            @Override
            public int compare(KneeExtensionEvent one, KneeExtensionEvent other)
            {
                return one.timestamp.compareTo(other.timestamp);
            }
        });
        return kneeEvents;
    }

    public Document updateDocumentModel(Document document, Map<String, Object> documentModel)
    {
        document.filename = (String) documentModel.get("file_file_name");
        document.url = (String) documentModel.get("url");

        return document;
    }

    public Event updateEventModel(Event event, Map<String, Object> eventModel)
    {
        event.timestamp = stringToDate((String) eventModel.get("timestamp"));
        event.extension = (Double) eventModel.get("extension");
        event.flexion = (Double) eventModel.get("flexion");
        event.patient_id = (String) eventModel.get("patient_id");
        event.device_id = (String) eventModel.get("device_id");
        event.range_of_motion = (Double) eventModel.get("range_of_motion");
        event.is_goal = 0;

        return event;
    }

    public KneeExtensionEvent updateKneeExtensionEventModel(KneeExtensionEvent event, Map<String, Object> eventModel)
    {
        event.timestamp = stringToDate((String) eventModel.get("timestamp"));
        event.knee_extension_id = (String) eventModel.get("id");
        event.patient_id = (String) eventModel.get("patient_id");
        event.measurement = (Double) eventModel.get("measurement");

        return event;
    }

    public boolean updateGoal(Goal goal)
    {
        currentGoal = goal;
        String goalJsonBody = createGoalForJSON();
        RESTManager restManager = new RESTManager();

        return restManager.putGoal(goalJsonBody, goal.goal_id);
    }

    public PainEvent updatePainEventModel(PainEvent painevent, Map<String, Object> painEventModel)
    {
        SimpleDateFormat simpledateformat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
        simpledateformat.setTimeZone(TimeZone.getDefault());
        String painEventTimestamp = (String) painEventModel.get("timestamp");
        ParsePosition pos = new ParsePosition(0);

        painevent.timestamp = simpledateformat.parse(painEventTimestamp, pos);
        painevent.pain = ((Double) painEventModel.get("pain")).intValue();
        painevent.patient_id = (String) painEventModel.get("patient_id");
        painevent.pain_event_id = (String) painEventModel.get("id");

        return painevent;
    }

    public void createEventRecords(String[] packets , final mainActivity context)
    {
        createEventRecords(packets);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.syncingDone();
            }
        });
    }

    public void createEventRecords(String[] packets)
    {
        ArrayList<EventRecord> eventRecords = new ArrayList<>();
        EventRecord eventRecord = null;

        Integer year = null;
        Integer month = null;
        Integer day = null;
        Integer hour = null;
        Integer minute = null;
        Integer second = null;

        for(String packet : packets){

            if(packet.length() == 0){ continue; }

            // Skip a leading STX character before the packet type
            Character type = null;
            if(packet.charAt(0) == 2){ type = packet.charAt(1); }
            else{ type = packet.charAt(0); }

            if(packet.length() > 3) {
                String data = packet.substring(3);

                switch (type) {
                    case 'P': // Starts a new record
                        eventRecord = new EventRecord();
                        eventRecord.slide_id = Integer.valueOf(data);
                        year = month = day = hour = minute = second = null;
                        break;
                    case 'T': // Thigh length
                        if(eventRecord == null) continue;
                        eventRecord.thigh_length = Double.valueOf(data);
                        break;
                    case 'L': // Lower leg length
                        if(eventRecord == null) continue;
                        eventRecord.leg_length = Double.valueOf(data);
                        break;
                    case 'M':
                        if(eventRecord == null) continue;
                        eventRecord.med_distance = Double.valueOf(data);
                        break;
                    case 'H': // Theta
                        if(eventRecord == null) continue;
                        eventRecord.theta = Double.valueOf(data);
                        break;
                    case 'C': // Checksum
                        if(eventRecord == null) continue;
                        eventRecord.checksum = Double.valueOf(data);
                        break;
                    case 'S': // Device status
                        if(eventRecord == null) continue;
                        if(data.equals("00")){
                            eventRecord.device_status = 0;
                        }else {
                            eventRecord.device_status = Integer.valueOf(data);
                        }
                        break;
                    case 'R': // Record number
                        if(eventRecord == null) continue;
                        eventRecord.record_number = Integer.valueOf(data);
                        break;
                    case 'Y': // Year
                        if(eventRecord == null) continue;
                        year = Integer.valueOf(data);
                        if(year == null || month == null || day == null || hour == null || minute == null || second == null){
                            continue;
                        }else{
                            eventRecord.date = compilePacketDate(year, month, day, hour, minute, second);
                            eventRecords.add(eventRecord);
                            break;
                        }
                    case 'N': // Month
                        if(eventRecord == null) continue;
                        month = Integer.valueOf(data);
                        if(year == null || month == null || day == null || hour == null || minute == null || second == null){
                            continue;
                        }else{
                            eventRecord.date = compilePacketDate(year, month, day, hour, minute, second);
                            eventRecords.add(eventRecord);
                            break;
                        }
                    case 'D': // Day
                        if(eventRecord == null) continue;
                        day = Integer.valueOf(data);
                        if(year == null || month == null || day == null || hour == null || minute == null || second == null){
                            continue;
                        }else{
                            eventRecord.date = compilePacketDate(year, month, day, hour, minute, second);
                            eventRecords.add(eventRecord);
                            break;
                        }
                    case 'O': // Hour
                        if(eventRecord == null) continue;
                        if(data.equals("00")){
                            hour = 0;
                        }else{
                            hour = Integer.valueOf(data);
                        }
                        if(year == null || month == null || day == null || hour == null || minute == null || second == null){
                            continue;
                        }else{
                            eventRecord.date = compilePacketDate(year, month, day, hour, minute, second);
                            eventRecords.add(eventRecord);
                            break;
                        }
                    case 'I': // Minute
                        if(eventRecord == null) continue;
                        if(data.equals("00")){
                            minute = 0;
                        }else{
                            minute = Integer.valueOf(data);
                        }
                        if(year == null || month == null || day == null || hour == null || minute == null || second == null){
                            continue;
                        }else{
                            eventRecord.date = compilePacketDate(year, month, day, hour, minute, second);
                            eventRecords.add(eventRecord);
                            break;
                        }
                    case 'E': // Second.
                        if(eventRecord == null) continue;
                        if(data.length() == 3) {
                            if(data.equals("00\u0003")) {
                                second = 0;
                            }else if(data.charAt(2) == 3){ // 3 is ETX ascii code
                                second = Integer.parseInt(data.substring(0,2));
                            }
                        }else {
                            second = Integer.parseInt(data);
                        }
                        if(year == null || month == null || day == null || hour == null || minute == null || second == null){
                            continue;
                        }else{
                            eventRecord.date = compilePacketDate(year, month, day, hour, minute, second);
                            eventRecords.add(eventRecord);
                            break;
                        }
                    default:
                        didGetEventRecords(null);
                        break;

                }
            }
        }

        didGetEventRecords(eventRecords);
    }

    public Date compilePacketDate(Integer year, Integer month, Integer day, Integer hour, Integer minute, Integer second){
        String compiledDate;

        if (month < 10) { // Pad the month with a leading 0 for the date format.
            compiledDate = year.toString() + " 0" + month.toString() + " " + day.toString() + " " + hour.toString() + " " + minute.toString() + " " + second.toString();
        }else {
            compiledDate = year.toString() + " " + month.toString() + " " + day.toString() + " " + hour.toString() + " " + minute.toString() + " " + second.toString();
        }

        SimpleDateFormat inputFormatter = new SimpleDateFormat("yy MM dd HH mm ss", Locale.getDefault());
        ParsePosition pos = new ParsePosition(0);
        return inputFormatter.parse(compiledDate, pos);
    }

    public void didGetEventRecords(ArrayList<EventRecord> eventRecords)
    {
        if(eventRecords != null) {
            for (EventRecord eventRecord : eventRecords) {
                Event event = new Event();
                event.is_goal = 0;
                event.device_id = eventRecord.slide_id.toString();
                event.range_of_motion = eventRecord.theta;
                event.timestamp = eventRecord.date;
                addEvent(event);
            }
            pushEvents();
        }
        BTDone = true;
    }

    public Date stringToDate(String string)
    {
        if (string == null) return null;

        SimpleDateFormat simpledateformat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());
        simpledateformat.setTimeZone(TimeZone.getDefault());
        ParsePosition pos = new ParsePosition(0);
        return simpledateformat.parse(string, pos);
    }
}
