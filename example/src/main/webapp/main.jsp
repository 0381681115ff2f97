<%@ page contentType="text/html" %>
<%@ page import="mellano.jspInfra.beans.UserMessageJspStruct, mellano.jutil.general.CheckInput" %>
<jsp:useBean id="envBean" class="mellano.jspInfra.beans.EnvBean" scope="session"/>
<jsp:useBean id="userMessages" class="mellano.jspInfra.beans.UserMessagesJspBean" scope="session">
  <jsp:setProperty name="userMessages" property="conversationName" value="userMessages"/>
</jsp:useBean>
<html>
<head><title>jspInfra example</title></head>
<body>
<h1>Messages</h1>
<ul>
<% UserMessageJspStruct[] messages = userMessages.getUserMessages();
   for (int i = 0; i < messages.length; i++) { %>
  <li><%= CheckInput.getInstance().asHTML(messages[i].toString()) %></li>
<% } %>
</ul>

<form method="post" action="<%= request.getContextPath() %>/ics">
  <input type="hidden" name="inf_template" value="/main.jsp">
  <input type="hidden" name="inf_current_template" value="/main.jsp">
  <input type="hidden" name="inf_errorpage" value="/error.jsp">
  Message (text, or an id of the bundle such as Hello)
  <input name="userMessages.userMessage">
  <input type="submit" value="Add">
</form>

<p>docBase: <%= envBean.getDocBase() %><br>baseRoot: <%= envBean.getBaseRoot() %></p>

<form method="post" action="<%= request.getContextPath() %>/ics">
  <input type="hidden" name="inf_action" value="logout">
  <input type="hidden" name="inf_template" value="/logout.jsp">
  <input type="hidden" name="inf_errorpage" value="/error.jsp">
  <input type="submit" value="Log out">
</form>
</body>
</html>
