http://www.app-portal.example
